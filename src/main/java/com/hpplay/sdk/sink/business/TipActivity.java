package com.hpplay.sdk.sink.business;

/**
 * The tip screen's Activity (connect requests, device lists, refusals). Hosts TipActivityEntity.
 */
public class TipActivity extends EntityActivity {

    @Override
    protected BaseActivity createEntity() {
        return new TipActivityEntity();
    }
}
