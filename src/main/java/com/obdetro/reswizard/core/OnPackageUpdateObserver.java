/*
 * Base class for package-update listeners: subclasses must supply a name and can override any
 * other hook, since every one except getName has an empty default. The hooks cover the update
 * request, download progress and outcome, preparation, and whether the package was replaced.
 */
package com.obdetro.reswizard.core;

import com.obdetro.reswizard.core.model.Package;

import java.util.Collection;

public abstract class OnPackageUpdateObserver {
    public abstract String getName();

    public void onReceiveRequestInfo(Collection<Package> updatePackages, Collection<Package> deletePackages, String tips) {
    }

    public void onSendUpdateRequestFailure(String error) {

    }

    /**
     * The only hook that returns a value; by default it returns true.
     */
    public boolean onPackageUpdateImmediately(Package updatePack, Package deletePack) {
        return true;
    }

    public void onPackageUpdateProgress(Package pack, long totalSize, long currentSize) {

    }

    public void onDownloadSuccess(Package pack) {

    }

    public void onDownloadFailure(Package pack, String error) {

    }

    public void onPrepareSuccess(Package pack) {

    }

    public void onPrepareFailure(Package pack) {

    }

    public void onPackageReplaceSuccess(Package pack) {

    }

    public void onPackageNotReplace(Package pack) {

    }
}
