package com.caldedex.meditation.model;

/**
 * One row of the category list: the category's name, its image asset and how many items it has.
 */
public class SingleCategoryInfo {
    private String name, image;
    private int noOfItems;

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

    public int getNoOfItems() {
        return noOfItems;
    }

    public void setNoOfItems(int noOfItems) {
        this.noOfItems = noOfItems;
    }
}
