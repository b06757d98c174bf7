package com.brinemex.xtremefontengine;


public class FontPropertyInfo {

    public String propertyName;
    public String propertyDescription;
    public Class<?> propertyType;
    public Object propertyValue;

    /**
     * Gets the value of property.
     *
     * @return an <code>Object</code> that is the font property value
     */

    public Object getPropertyValue() {
        return propertyValue;
    }

    /**
     * Sets the property name.
     *
     * @param propertyName The font property name
     */

    void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * Sets the property value.
     *
     * @param propertyValue An <code>Object</code> that is the font property value
     */

    void setPropertyValue(Object propertyValue) {
        this.propertyValue = propertyValue;
    }

    /**
     * Sets the property description.
     *
     * @param propertyDescription The font property description
     */

    void setPropertyDescription(String propertyDescription) {
        this.propertyDescription = propertyDescription;
    }

    /**
     * Gets the font property description.
     *
     * @return a <code>String</code> that describes the font property
     */
    public String getPropertyDescription() {
        return propertyDescription;
    }

    /**
     * Initializes a newly instantiated <code>FontPropertyInfo</code> object with property name, type, value and description.
     *
     * @param propertyName the font property name
     * @param propertyType a class that represents the font property type
     * @param propertyValue the font property value
     * @param propertyDescription the font property description
     */
    public FontPropertyInfo(String propertyName, Class<?> propertyType, Object propertyValue, String propertyDescription)
    {
        this.propertyName = propertyName;
        this.propertyType = propertyType;
        this.propertyValue = propertyValue;
        this.propertyDescription = propertyDescription;
    }

    /**
     * Gets the property type.
     *
     * @return a class that represents the font property type
     */
    public Class<?> getPropertyType() {
        return propertyType;
    }

    /**
     * See the string representation of this object.
     *
     * @return a character string showing the font property with all its info
     */
    public String toString() {
        return new StringBuffer().insert(0, decodeStringA(_String.h(""))).append(propertyName).append(decodeStringA(IllegalFormatException_.h(""))).append(propertyType).append(decodeStringA(_String.h(""))).append(propertyValue).append(decodeStringA(IllegalFormatException_.h(""))).append(propertyDescription).toString();
    }

    /**
     * Sets the property type.
     *
     * @param propertyType a class that represents the font property type
     */
    void setPropertyType(Class<?> propertyType) {
        this.propertyType = propertyType;
    }

    /**
     * Gets the property name.
     *
     * @return a string containing the font property name
     */
    public String getPropertyName() {
        return propertyName;
    }

    // Decodes a string by XOR-ing its characters from the end with two alternating keys.
    public static String decodeStringA(String s) {
        char ac[] = new char[s.length()];
        int i = 5 << 4 ^ 1;
        int j = (3 ^ 5) << 3 ^ 4;
        for (int k = ac.length - 1; k >= 0; k--) {
            ac[k] = (char) (s.charAt(k) ^ j);
            k--;
            if (k < 0) {
                break;
            }
            ac[k] = (char) (s.charAt(k) ^ i);
        }

        return new String(ac);
    }

    // Decodes a string by XOR-ing its characters from the end with two alternating keys.
    public static String decodeStringB(String s) {
        char ac[] = new char[s.length()];
        int i = (3 ^ 5) << 3 ^ 1 << 1;
        int j = 5 << 4 ^ (2 ^ 5);
        for (int k = ac.length - 1; k >= 0; k--) {
            ac[k] = (char) (s.charAt(k) ^ j);
            k--;
            if (k < 0) {
                break;
            }
            ac[k] = (char) (s.charAt(k) ^ i);
        }

        return new String(ac);
    }


    // String hiders: each returns its argument unchanged.
    static String unscramble(String s) {
        return s;
    }

    static String decodeString(String s) {
        return s;
    }

    static String decode(String s) {
        return s;
    }
}
