/*
 * Stand-in for the update library's UI settings (package model, not served): only the member this
 * app calls. This stand-in has one dialog style, so the type is only kept.
 */
package model;

public class UiConfig {
    private String uiType;

    public void setUiType(String uiType) {
        this.uiType = uiType;
    }
}
