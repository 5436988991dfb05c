package com.garronix.im.base.structs;

/**
 * The body of a voice message (sent as JSON): the voice file on the server, its cache name, its
 * length in seconds, and s = 1 once played.
 */
public class TransitSoundJSON {
    public String HttpUrl;
    public String FileName;
    public int Seconds;
    public int s;

    public TransitSoundJSON() {
    }

    public TransitSoundJSON(String httpUrl, String fileName, int seconds) {
        this.HttpUrl = httpUrl;
        this.FileName = fileName;
        this.Seconds = seconds;
    }
}
