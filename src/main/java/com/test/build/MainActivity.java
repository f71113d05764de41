/*
 * Main screen that downloads a map archive into external storage and offers guide, share and store
 * actions, with ads shown at set points. onCreate binds the layout and hooks the scroll view for a
 * parallax header image. It also reads the archive URL. The install button calls startInstall,
 * which builds a progress dialog and hands it to MapDownloader with the URL, a LoadingListener and
 * a cache path. The listener's callbacks close the dialog and show an ad, and on success they open
 * LaunchDialogFragment.
 */
package com.test.build;

import android.app.ProgressDialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.appodeal.ads.Appodeal;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.test.build.databinding.ActivityMainBinding;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("FieldCanBeLocal")
public class MainActivity extends AppCompatActivity implements ObservableScrollViewCallbacks {

    /**
     * URL of the map archive
     */
    private String zipUrl;

    /**
     * unpackZip sets this target folder, and _entryFile and _dirChecker read it, so unpackZip must
     * assign it before calling either of them.
     */
    String _location;
    /**
     * initProgressBar creates a new dialog on each install click. The listener callbacks dismiss
     * whichever dialog is current.
     */
    ProgressDialog mProgressBar;
    /**
     * Set in onCreate. Both onScrollChanged and onRestoreInstanceState read it, so they depend on
     * onCreate having run first.
     */
    ActivityMainBinding binding;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Appodeal.show(this, 3);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_main);

        Appodeal.show(this, 64);

        // Registers this activity so that scroll events reach onScrollChanged.
        binding.scrollView.setScrollViewCallbacks(this);

        // startInstall reads zipUrl, so it depends on onCreate having set it here.
        zipUrl = getString(R.string.map_url);


    }

    /**
     * called when click "install" button
     */
    public void startInstall(View view) {
        // Must run before downloadMap, which sets progress on this dialog and shows it.
        initProgressBar();

        MapDownloader downloadHelper = new MapDownloader();
        // With a cached file these callbacks run before downloadMap returns. Otherwise they run
        // later, from the HTTP handler.
        downloadHelper.downloadMap(zipUrl, mProgressBar, new LoadingListener() {
            @Override
            public void loadingFinished() {
                //Toast map install
                Toast.makeText(MainActivity.this, getString(R.string.toast_map_installed), Toast.LENGTH_LONG).show();

                // MapDownloader has already hidden the dialog, and dismiss releases it.
                mProgressBar.dismiss();

                showAd();
                LaunchDialogFragment dlg1 = new LaunchDialogFragment();
                dlg1.show(getFragmentManager(), "");
            }

            @Override
            public void onFailure() {
                // MapDownloader reports network errors, rejected content types and bad archives
                // all through this one callback.
                Toast.makeText(MainActivity.this, "Check INTERNET connection, not installed", Toast.LENGTH_LONG).show();
                mProgressBar.dismiss();
                showAd();
            }
        }, getCacheLocation(zipUrl));
    }

    public void showMoreMaps(View view) {
        // The ad is requested before the store search opens.
        showAd();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("market://search?q=pub:Example Studio"));
        startActivity(i);
    }

    public void showGuide(View view) {
        // The OK button and cancelling both show an ad, so every way out of the guide except a
        // plain dismiss leads to showAd.
        new AlertDialog.Builder(this)
                .setTitle("Guide")
                .setMessage(R.string.how_to)
                .setPositiveButton("ok", (dialog, which) -> {

                    showAd();

                })

                .setOnCancelListener((dialog) -> showAd())

                .create()
                .show();
    }

    private void initProgressBar() {
        // Not cancelable, so the back key cannot close it during a download. The maximum of 100
        // matches the percent values that MapDownloader writes.
        mProgressBar = new ProgressDialog(this);
        mProgressBar.setCancelable(false);
        mProgressBar.setTitle(getString(R.string.progr_title));
        mProgressBar.setMessage(getString(R.string.progr_message));
        mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressBar.setMax(100);
        mProgressBar.setProgress(0);


    }

    private void showAd() {
        // Shows only an ad that has already loaded, so a call never waits for loading.
        if (Appodeal.isLoaded(3)) {
            Appodeal.show(this, 3);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    public String getCacheLocation(String url) {
        // The name is guessed from the URL, for example map.zip for a URL ending in /map.zip, and
        // placed in the cache directory. MapDownloader reuses a file found at this path instead of
        // downloading again.
        return getCacheDir().getAbsolutePath() + File.separator + URLUtil.guessFileName(url, null, "application/zip");
    }

    /**
     * Extracts an archive from the app's assets, not a download, into the add-ons folder on
     * external storage. It returns false and calls onFailure on any IOException, including an
     * entry that _entryFile rejects. Files written before the failure stay on disk.
     */
    private boolean unpackZip(String zipname, LoadingListener listener) {


        // Set before _dirChecker and _entryFile, because both read it.
        _location = Environment.getExternalStorageDirectory().getAbsolutePath() + "/games/MinecraftAddons/";


        InputStream inputStream;
        ZipInputStream zipInputStream;
        try {


            // An empty name makes _dirChecker create _location itself.
            _dirChecker("");


            inputStream = getAssets().open(zipname);
            zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            int size;
            byte[] buffer = new byte[1024];

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                File entryFile = _entryFile(zipEntry.getName());

                if (zipEntry.isDirectory()) {
                    if (!entryFile.isDirectory()) {
                        entryFile.mkdirs();
                    }
                } else {
                    // The archive may hold no directory entries for a file's parent folders, so
                    // they are created here.
                    entryFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(entryFile);

                    // finally closes the output file even when a read fails partway through an
                    // entry.
                    try {
                        while ((size = zipInputStream.read(buffer)) != -1) {
                            fout.write(buffer, 0, size);
                        }
                    } finally {
                        fout.close();
                    }

                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();

            // Runs only after every entry has been written.
            listener.loadingFinished();
        } catch (IOException e) {
            listener.onFailure();
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Resolves an entry name under _location and throws for any name that would leave it.
     * Canonical paths collapse ".." and links, so with base /a/b the name ../x becomes /a/x and is
     * rejected, while c/d becomes /a/b/c/d and passes. Adding the separator to the prefix stops a
     * sibling such as /a/bc from matching /a/b.
     */
    private File _entryFile(String name) throws IOException {
        File base = new File(_location).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + name);
        }
        return target;
    }

    /**
     * Creates _location plus dir, with any missing parents, unless it is already a directory. A
     * failed mkdirs is not reported.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_share:
                share();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Integer division halves the offset, so a scrollY of 301 moves the image 150 pixels and
        // it drifts at half the scroll speed.
        binding.img.setTranslationY(scrollY / 2);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reapplies the image offset for the restored scroll position.
        onScrollChanged(binding.scrollView.getCurrentScrollY(), false, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        Appodeal.onResume(this, 4);

    }

    @Override
    public void onBackPressed() {

        // super is never called, so pressing back alone never closes the activity; only the No
        // button finishes it.
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        // Neither back nor an outside tap closes this dialog, so one of its two buttons must be
        // pressed.
        ad.setCancelable(false);
        ad.setTitle(R.string.dial_ext);
        ad.setMessage(R.string.message_exit);
        ad.setPositiveButton(R.string.yes, (dialog, which) -> {

            showAd();

            // Yes opens the store search and leaves this activity running.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://search?q=pub:Example Studio"));
            startActivity(i);


        });

        ad.setNeutralButton(R.string.no, (dialog, which) -> finish());

        ad.create().show();
    }

    private void share() {

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT,
                "I like this Craft maps and mods, its AWESOME! #MCPE #Minecraft: " +
                        "https://play.google.com/store/apps/details?id=" + getPackageName());
        share.setType("text/plain");
        startActivity(share);
    }


}
