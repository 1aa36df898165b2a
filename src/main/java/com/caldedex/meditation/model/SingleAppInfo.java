package com.caldedex.meditation.model;

/**
 * One promoted app: its title, its image asset and its package id on the store.
 */
public class SingleAppInfo {
    private String name, image, link;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
