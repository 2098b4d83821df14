package com.garnelix.dvs.mineralbasin.notifications;

//issued when something needing an error dialog happens
public class ShowErrorNotification extends Notification {
    public interface handler {
        void onShowErrorNotification(ShowErrorNotification n);
    }

    public String message = null;
    /*
     * Extra information to be sent to support.
     */
    public String supportInfo = null;

    /**
     * Neither constructor sets this flag, so it is false unless the publisher assigns it.
     */
    public boolean noCameraSiteError;

    /**
     * supportInfo stays null with this constructor.
     */
    public ShowErrorNotification(String message) {
        this.message = message;
    }

    public ShowErrorNotification(String message, String supportInfo) {
        this.message = message;
        this.supportInfo = supportInfo;
    }

    @Override
    public void dispatchTo(Object handler) {
        ((ShowErrorNotification.handler) handler).onShowErrorNotification(this);
    }
}
