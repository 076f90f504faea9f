package com.hpplay.sdk.sink.business.view.bean;

import com.hpplay.sdk.sink.protocol.DramaInfo;

import java.util.List;

/**
 * One entry of a player menu: its type, icon and title, an optional tip, and the options it
 * offers. mShowArr holds the option texts; mValueArr the matching values, or mUrlArr the matching
 * drama URLs for the episode menu.
 */
public class MenuBean {
    public int menuType;
    public String icon;
    public String title;
    public String tip;
    public List<String> mShowArr;
    public List<String> mValueArr;
    public List<DramaInfo.UrlBean[]> mUrlArr;
}
