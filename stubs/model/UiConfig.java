/*
 * Stand-in for the update library's UI settings (package model, not served): only the member this
 * app calls. This stand-in has one dialog style, so the type changes nothing.
 */
package model;

public class UiConfig {
    public void setUiType(String uiType) {
    }
}
