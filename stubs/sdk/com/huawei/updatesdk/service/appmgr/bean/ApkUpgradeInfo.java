// Stand-in for the Huawei app-update SDK, which no registry here serves; only the members the app
// calls. The stand-in update service never finds an update, so nothing creates one of these.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/** Describes an available update of the app. */
public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
