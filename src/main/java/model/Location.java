package model;

/**
 * A site where tickets are scanned, as listed by the server's Locations.ashx.
 */
public class Location {
    private String id;
    private String name;
    private String typeId;
    private String typeText;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public void setTypeText(String typeText) {
        this.typeText = typeText;
    }

    /**
     * The type text shown before the name, e.g. "(Museum)".
     */
    public String getTitle() {
        return typeText;
    }
}
