package com.norvivia.newlms.Objects.Events;

import com.norvivia.newlms.DashBoard.Advert;

/**
 * Carries the advert to publish; getter and setter share the one stored reference.
 */
public class PublishAdvertEvent {

    Advert advert;

    public Advert getAdvert() {
        return advert;
    }

    public void setAdvert(Advert advert) {
        this.advert = advert;
    }

    public PublishAdvertEvent(Advert advert) {
        this.advert = advert;
    }
}
