/*
 * Callbacks reporting whether a map install finished or failed.
 */
package com.test.build;

public interface LoadingListener {

    public void loadingFinished();

    public void onFailure();



}
