// Stand-in for XBanner's SimpleBannerInfo model base class.
package com.stx.xhb.xbanner.entity;

public abstract class SimpleBannerInfo {
    public abstract Object getXBannerUrl();
}
