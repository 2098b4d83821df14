/*
 * Asks a handler to switch screens: the constructor sets newScreen to one of the SCREEN_ codes,
 * and callers may attach a camera or videoURL afterwards for screens that need them. dispatchTo
 * passes the whole object to the handler's single callback.
 */
package com.garnelix.dvs.mineralbasin.notifications;

import com.garnelix.dvs.mineralbasin.entities.Camera;

//issued when the app should move to another screen
public class MoveToScreenNotification extends Notification {
    public interface handler
    {
        void onMoveToScreenNotification(MoveToScreenNotification n);
    }

    public static final int SCREEN_LOGIN = 1;
    public static final int SCREEN_MAIN_UI = 2;
    public static final int SCREEN_MOVIEPLAYER_LIVE = 3;
    public static final int SCREEN_MOVIEPLAYER_PLAYBACK = 4;
    public static final int SCREEN_CLIP_LIST = 5;
    public static final int SCREEN_CAMERA_LIST_PLAYBACK = 6;
    public static final int SCREEN_CAMERA_LIST_LIVE = 7;
    public static final int SCREEN_PUSH_NOTIFICATION_PREVIEW = 8;
    public static final int SCREEN_EXIT_APP = 9;

    /**
     * Starts at 0, which matches no SCREEN_ constant, but the constructor always overwrites it
     * with its argument.
     */
    public int newScreen = 0;
    public Camera camera = null;
    public String videoURL = null;
    
    public MoveToScreenNotification(int newScreen)
    {
        this.newScreen = newScreen;
    }
    
    @Override
    public void dispatchTo(Object handler)
    {
        ((MoveToScreenNotification.handler)handler).onMoveToScreenNotification(this);
    }
    
}
