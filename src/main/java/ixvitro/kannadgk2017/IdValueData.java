/*
 * Holds an integer id and a string value; building one with no arguments leaves 0 and null.
 */
package ixvitro.kannadgk2017;

public class IdValueData {

    private int id;
    private String value;

    public IdValueData() {
    }

    public IdValueData(int id, String value) {
        this.id = id;
        this.value = value;
    }

    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}
