/*
 * Looks up a class by its name and returns null when loading fails.
 */
package com.telrabex.framework.utils;

public class String2Class {
    public String2Class() {
    }
    public static Class convert(String className){
        Class curClass = null;
        try {
            curClass = Class.forName(className);
        }catch(Exception e) {
            System.out.println("No classfound:" + className);
            return null;
        }

        return curClass;
    }
}
