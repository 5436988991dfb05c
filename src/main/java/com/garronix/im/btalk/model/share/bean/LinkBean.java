package com.garronix.im.btalk.model.share.bean;

/**
 * A shared web link as parsed from its page: address, title, description and preview image. It is
 * also the JSON ext of a link message.
 */
public class LinkBean {
    private String link;
    private String title;
    private String description;
    private String image;

    public static LinkBean of() {
        return new LinkBean();
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "LinkBean{link='" + link + "', title='" + title + "', description='" + description
                + "', image='" + image + "'}";
    }
}
