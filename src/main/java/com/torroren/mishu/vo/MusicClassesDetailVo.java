/*
 * Carries six strings for one music entry (id, avatar, name, nickname, musicSacn and URL), filled
 * by the six-argument constructor or by setters and read through getters.
 */
package com.torroren.mishu.vo;

public class MusicClassesDetailVo {
    /**
     * The fields are public, so other code can read or write them directly as well as through the
     * getters and setters; both routes touch the same value.
     */
    public String musicId;
    public String userAvatar;
    public String musicName;
    public String addUserNick;
    public String musicSacn;
    public String musicUrl;


    /**
     * Leaves every field null until a setter or a direct write fills it.
     */
    public MusicClassesDetailVo() {

    }

    /**
     * All six parameters are Strings, so swapping two still compiles; the order is id, avatar,
     * name, nickname, musicSacn, URL.
     */
    public MusicClassesDetailVo(String musicId, String userAvatar,
                                  String musicName, String addUserNick,
                                  String musicSacn, String musicUrl) {
        super();
        this.musicId = musicId;
        this.userAvatar = userAvatar;
        this.musicName = musicName;
        this.addUserNick = addUserNick;
        this.musicSacn = musicSacn;
        this.musicUrl = musicUrl;
    }


    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    public String getAddUserNick() {
        return addUserNick;
    }

    public void setAddUserNick(String addUserNick) {
        this.addUserNick = addUserNick;
    }

    public String getMusicSacn() {
        return musicSacn;
    }

    public void setMusicSacn(String musicSacn) {
        this.musicSacn = musicSacn;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }




}
