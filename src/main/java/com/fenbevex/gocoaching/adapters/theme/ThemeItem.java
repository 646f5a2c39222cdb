package com.fenbevex.gocoaching.adapters.theme;

/**
 * One colour theme offered by MainActivity's theme picker: the value stored as selectedGym.sTheme
 * ("0".."4"), its name and a preview image.
 */
public class ThemeItem {
    private final String value;
    private final String name;
    private final int image;

    public ThemeItem(String value, String name, int image) {
        this.value = value;
        this.name = name;
        this.image = image;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public int getImage() {
        return image;
    }
}
