package com.hpplay.sdk.sink.business;

/**
 * The player screen's Activity; Dispatcher starts it by this name. Hosts BusinessActivityEntity.
 */
public class BusinessActivity extends EntityActivity {

    @Override
    protected BaseActivity createEntity() {
        return new BusinessActivityEntity();
    }
}
