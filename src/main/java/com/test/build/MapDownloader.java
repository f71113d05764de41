/*
 * Gets a map archive, from a cached copy or over HTTP, and extracts it into an add-ons folder on
 * external storage. It drives a progress dialog supplied by the caller and reports through
 * LoadingListener. downloadMap checks the cache path first: an existing file is loaded by read and
 * passed straight to unpackZip, otherwise AsyncHttpClient fetches the URL and onSuccess passes the
 * body on. unpackZip extracts each entry through _entryFile, which keeps paths inside the target
 * folder, updates the dialog and writes fresh downloads to the cache. The fields cache and
 * _location hold per-call state that later steps read.
 */
package com.test.build;

import android.app.ProgressDialog;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MapDownloader extends AppCompatActivity implements ObservableScrollViewCallbacks {

    /**
     * unpackZip assigns this before _dirChecker and _entryFile read it.
     */
    String _location;
    /**
     * Set by downloadMap and read again by unpackZip to choose the dialog title and to decide
     * whether to write the cache.
     */
    File cache;
    String cachePath;

    /**
     * Content types the binary handler accepts. The handler reports a response of any other
     * content type as a failure.
     */
    String[] allowedContentTypes = new String[]{"application/octet-stream", "application/zip",
            "text/html; charset=ISO-8859-1",
            "image/png",
            "image/jpeg",
            "image/bmp",
            "application/pdf",
            "text/html; charset=UTF-8",
            "image/png;charset=UTF-8"};


    /**
     * On a cache hit, extraction and the listener call finish before this returns. Otherwise it
     * returns as soon as the request starts.
     */
    public void downloadMap(String url, ProgressDialog mProgressBar, LoadingListener listener, String cachePath) {

        // Set again here because the dialog belongs to the caller.
        mProgressBar.setCancelable(false);


        cache = new File(cachePath);

        // When the cache file exists the network is skipped. A read error here prints the stack
        // trace and reports onFailure.
        if (cache.exists()) {
            try {
                unpackZip(read(cache),
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/games/MinecraftAddons/",
                        this.cachePath, listener, mProgressBar);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                listener.onFailure();
            } catch (IOException e) {
                e.printStackTrace();
                listener.onFailure();
            }
        } else {

            // The handler calls back later: onStart shows the dialog, onProgress fills it,
            // onSuccess extracts the archive, and onFinish hides the dialog.
            new AsyncHttpClient().get(url, new BinaryHttpResponseHandler(allowedContentTypes) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {

                    unpackZip(binaryData,
                            Environment.getExternalStorageDirectory().getAbsolutePath() + "/games/MinecraftAddons/",
                            cachePath, listener, mProgressBar);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                    listener.onFailure();

                    // The error is logged after the listener has already been told.
                    Log.e("onfailure", error.toString());
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // Both values are doubles so the division is not integer division: 2500 of
                    // 10000 gives 0.25, which times 100 is 25 percent.
                    double currentProgress = bytesWritten;
                    double currentProgressSize = totalSize;


                    int percent = (int) ((currentProgress / currentProgressSize) * 100);
                    mProgressBar.setProgress(percent);

                    Log.e("progress = ", bytesWritten + " / " + totalSize + " , " + percent + " %");

                    super.onProgress(bytesWritten, totalSize);
                }

                @Override
                public void onStart() {

                    // Resets the bar for a fresh download before showing it.
                    mProgressBar.setProgress(0);
                    mProgressBar.setTitle(mProgressBar.getContext().getString(R.string.progress_dialog_map_download_title));
                    mProgressBar.show();

                    super.onStart();
                }

                @Override
                public void onFinish() {
                    // hide keeps the dialog object usable; the caller's listener dismisses it.
                    mProgressBar.hide();
                    super.onFinish();
                }


            });
        }
    }

    /**
     * Extracts every entry under zipLocation, then writes the download to cacheFile when no cache
     * exists. It returns false only on an IOException.
     */
    private boolean unpackZip(byte[] zipData, String zipLocation, String cacheFile, LoadingListener listener, ProgressDialog mProgressBar) {

        // Must come before _dirChecker and _entryFile, which read _location.
        _location = zipLocation;

        ZipInputStream zipInputStream;

        _dirChecker("");

        mProgressBar.setProgress(0);

        // The cache file is written only at the end of this method, so this check still matches
        // downloadMap's: cached reads get the cache title and downloads get the download title.
        if (cache.exists()) {
            mProgressBar.setTitle(mProgressBar.getContext().getString(R.string.progress_dialog_map_cache_title));
        } else {
            mProgressBar.setTitle(mProgressBar.getContext().getString(R.string.progress_dialog_map_download_title));
        }

        // Shown here because a cached read never passes through onStart.
        mProgressBar.show();

        try {
            ByteArrayInputStream zipBytes = new ByteArrayInputStream(zipData);
            zipInputStream = new ZipInputStream(zipBytes);

            ZipEntry zipEntry;
            // The full archive size, used as the denominator for the percent bar.
            long total = zipData.length;
            int progress = 0;
            int size;
            int entries = 0;

            while ((zipEntry = zipInputStream.getNextEntry()) != null) {

                byte[] buffer = new byte[1024];

                // A rejected name throws into the IOException branch, which ends the whole
                // extraction. Entries already written stay on disk.
                File entryFile = _entryFile(zipEntry.getName());
                // Directory entries are counted too, so an archive holding only folders still
                // counts as an archive.
                entries++;

                if (zipEntry.isDirectory()) {
                    if (!entryFile.isDirectory()) {
                        entryFile.mkdirs();
                    }
                } else {
                    // Parent folders may have no directory entry of their own in the archive.
                    entryFile.getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(entryFile);
                    try {
                        while ((size = zipInputStream.read(buffer)) != -1) {
                            fout.write(buffer, 0, size);
                            // The archive bytes consumed so far, so 5120 of 10240 shows 50 percent.
                            progress = (int) (total - zipBytes.available());
                            double currentProgress = progress;


                            int percent = (int) ((currentProgress / total) * 100);
                            mProgressBar.setProgress(percent);


                        }
                    } finally {
                        fout.close();
                    }
                }


                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            // A body that holds no entry is not an archive.
            if (entries == 0) {
                // Jumping to the catch below means an empty body never reaches the cache write.
                throw new IOException("Not a zip archive");
            }
            // Only fresh downloads that unpacked are written to the cache, and bytes read from the
            // cache are never written back.
            if (!cache.exists()) {
                FileOutputStream fos = new FileOutputStream(cacheFile);
                try {
                    fos.write(zipData);
                } finally {
                    fos.close();
                }
            }

            // Hidden before the listener runs, so the callback finds the dialog already closed.
            mProgressBar.hide();
            listener.loadingFinished();

        } catch (IOException e) {
            // The same hide-then-report order as on success, so the caller's onFailure can dismiss
            // the dialog.
            mProgressBar.hide();
            listener.onFailure();
            e.printStackTrace();
            return false;

        } catch (IllegalStateException e) {

        }

        return true;
    }

    /**
     * The same check as MainActivity's. Canonical paths collapse ".." and links, so under base
     * /a/b the name ../x becomes /a/x and throws. The trailing separator stops /a/bc from passing
     * as a prefix.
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
     * Creates _location plus dir with any missing parents. A failed mkdirs is not reported.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location + dir);

        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    /**
     * Loads the whole file into memory in 4096-byte chunks, because unpackZip takes a byte array.
     * Errors from closing the streams are swallowed, so only open and read errors reach the
     * caller.
     */
    public byte[] read(File file) throws IOException {

        ByteArrayOutputStream ous = null;
        InputStream ios = null;
        try {
            byte[] buffer = new byte[4096];
            ous = new ByteArrayOutputStream();
            ios = new FileInputStream(file);
            int read = 0;
            while ((read = ios.read(buffer)) != -1) {
                ous.write(buffer, 0, read);
            }
        } finally {
            try {
                if (ous != null)
                    ous.close();
            } catch (IOException e) {
            }

            try {
                if (ios != null)
                    ios.close();
            } catch (IOException e) {
            }
        }
        // ous is assigned before anything in the try can throw, so it is never null when this line
        // runs.
        return ous.toByteArray();
    }

    /**
     * Empty bodies that satisfy the scroll callback interface; nothing registers this class for
     * scroll events.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }


}
