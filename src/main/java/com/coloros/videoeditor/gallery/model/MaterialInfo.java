package com.coloros.videoeditor.gallery.model;

/**
 * Plain holder for a material file's path, size, label and type. No field is validated, so any of
 * them may be null, zero or negative.
 */
public class MaterialInfo {
    /**
     * Materials source file path.
     */
    private String path;

    /**
     * Materials source file size.
     */
    private long size;

    /**
     * Materials source file label.
     */
    private String label;

    /**
     * Materials source file type.
     */
    private int type;

    /**
     * Constructor to create a MaterialInfo.
     */
    public MaterialInfo() {

    }

    /**
     * Constructor to create a MaterialInfo with parameter.
     *
     * @param path  material path
     * @param size  material size
     * @param label material label
     * @param type  material type
     */
    public MaterialInfo(String path, long size, String label, int type) {
        // Values are stored exactly as given, with no range or null check, so a null path or label
        // passes through unchanged.
        this.path = path;
        this.size = size;
        this.label = label;
        this.type = type;
    }

    /**
     * Get the path of material.
     *
     * @return the path
     */
    public String getPath() {
        return path;
    }

    /**
     * Set the path of material.
     *
     * @param path the path to set
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Get the size of material.
     *
     * @return the size
     */
    public long getSize() {
        return size;
    }

    /**
     * Set the size of material.
     *
     * @param size the size to set
     */
    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Get the label of material.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Set the label of material.
     *
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get the type of material.
     *
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * Set the type of material.
     *
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }
}
