package com.hpplay.sdk.sink.business.view.bean;

/**
 * Describes one option page of the settings panel: the menu type it edits, its title and an
 * optional tip shown under the options.
 */
public class SetOptionBean {
    public int menuType;
    public String title;
    public String tip;
}
