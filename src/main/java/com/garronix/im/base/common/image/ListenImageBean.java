package com.garronix.im.base.common.image;

/**
 * The newest picture of the media store, as the image listener sees it.
 */
public class ListenImageBean {
    private String id;
    private String contentPath;
    private String name;
    private long dateTaken;
    private long dateModified;
    private int width;
    private int height;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String contentPath) {
        this.contentPath = contentPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public long getDateModified() {
        return dateModified;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public String toString() {
        return "ListenImageBean{id='" + id + "', contentPath='" + contentPath + "', name='" + name + "', dateTaken="
                + dateTaken + ", dateModified=" + dateModified + ", width=" + width + ", height=" + height + "}";
    }
}
