/*
 * InitMatrix always returns an empty string; the constructor does nothing.
 */
package ru.ixbevex.Knock.MyFunction;

public class MyMatrix {
    public MyMatrix(){

    }
    public String InitMatrix(){
        return "";
    }
}
