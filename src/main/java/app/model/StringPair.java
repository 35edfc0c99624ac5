/*
 * Holds a key and a value as strings; only the value has a getter.
 */
package app.model;

public class StringPair {

    public String key;
    public String value;

    public StringPair(String key, String value){
        this.key = key;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

}
