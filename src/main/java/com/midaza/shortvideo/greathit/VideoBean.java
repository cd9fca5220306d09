/*
 * A serializable holder for one practice item: its title, songValue, sourceUrl, options and
 * answer, plus two fields of screen state, isPlay and answered. Being Serializable, it can travel
 * in Intent extras or Bundles as a whole. The strings start null and stay null until set; isPlay
 * starts false and answered starts 0.
 */
package com.midaza.shortvideo.greathit;

import java.io.Serializable;

public class VideoBean implements Serializable {
    private String id;
    private String title;
    private String songValue;
    private String sourceUrl;
    private String options;
    private String answer;
    /**
     * Read through isPlay() and written through setPlay(); the getter and the field share one
     * name.
     */
    private boolean isPlay;
    // the option the user picked: 0 none, 1 the first, 2 the second
    private int answered;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSongValue() {
        return songValue;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public boolean isPlay() {
        return isPlay;
    }

    public int getAnswered() {
        return answered;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSongValue(String songValue) {
        this.songValue = songValue;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    /**
     * Stores any int; nothing here limits it to the values 0 to 2.
     */
    public void setAnswered(int answered) {
        this.answered = answered;
    }
}
