// Stand-in for the ipaynow plug-in's loading indicator type.
package com.ipaynow.plugin.view;

public interface IpaynowLoading {

    Object show();

    void setLoadingMsg(String msg);

    void dismiss();
}
