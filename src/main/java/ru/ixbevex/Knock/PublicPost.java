/*
 * Holds one public post for display. The constructor stores the fields and turns the raw
 * publication date into text in the device's long date and time format, using the application
 * context from MyKnock. The other methods are plain getters and setters.
 */
package ru.ixbevex.Knock;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.ixbevex.MyKnock;

class PublicPost {

    int IdPost;
    String PublicDate;
    String UserPostName;
    String UserAvatar;
    String UserImageList;
    /**
     * Never set by the constructor, so it stays null until setMainImage is called.
     */
    String MainImage;
    int LikeUser;
    String UserTitle;
    String UserShortText;
    String UserVideo;

    /**
     * Short text comes before title in this parameter list, the reverse of the field order, so
     * callers must keep that order or the two texts swap on screen.
     */
    public PublicPost(int mIdPost, String mPublicDate, String mUserPostName, String mUserAvatar, String mUserImageList, int mLikeUser, String mUserShortText, String mUserTitle, String mUserVideo) {
        IdPost = mIdPost;
        UserPostName = mUserPostName;
        UserImageList = mUserImageList;
        LikeUser = mLikeUser;
        UserShortText = mUserShortText;
        UserTitle = mUserTitle;
        UserVideo = mUserVideo;
        // The incoming string is expected as year-month-day, a space, then 24-hour time with
        // seconds, and is parsed in the device's default locale.
        SimpleDateFormat timeDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // This is the fallback. If parsing throws for any reason (wrong pattern or an unparseable
        // value), the post shows the moment the object was built.
        Date myTimeDate= new Date();
        try {
            myTimeDate = timeDateFormat.parse(mPublicDate);
        }catch (Exception ignored){}

        DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(MyKnock.getAppContext());
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(MyKnock.getAppContext());
        // Only the formatted display string is kept; the raw date is dropped. setPublicDate stores
        // whatever it is given without reformatting it.
        PublicDate = dateFormat.format(myTimeDate)+" "+timeFormat.format(myTimeDate);
        UserAvatar = mUserAvatar;
    }

    public String getPublicDate() {
        return PublicDate;
    }

    public void setPublicDate(String publicDate) {
        PublicDate = publicDate;
    }

    public String getUserAvatar() {
        return UserAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        UserAvatar = userAvatar;
    }

    public String getUserImageList() {
        return UserImageList;
    }

    public void setUserImageList(String userImageList) {
        UserImageList = userImageList;
    }

    public String getMainImage() {
        return MainImage;
    }

    public void setMainImage(String mainImage) {
        MainImage = mainImage;
    }

    public int getIdPost() {
        return IdPost;
    }

    public void setIdPost(int idPost) {
        IdPost = idPost;
    }

    public String getUserPostName() {
        return UserPostName;
    }

    public void setUserPostName(String userPostName) {
        UserPostName = userPostName;
    }

    public int getLikeUser() {
        return LikeUser;
    }

    public void setLikeUser(int likeUser) {
        LikeUser = likeUser;
    }

    public String getUserTitle() {
        return UserTitle;
    }

    public void setUserTitle(String userTitle) {
        UserTitle = userTitle;
    }

    public String getUserShortText() {
        return UserShortText;
    }

    public void setUserShortText(String userShortText) {
        UserShortText = userShortText;
    }

    public String getUserVideo() {
        return UserVideo;
    }

    public void setUserVideo(String userVideo) {
        UserVideo = userVideo;
    }
}
