/*
 * Login notice data reached through LoginData.notice; show is numeric, force is text.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

public class Notice implements Serializable {

    public String content;

    public int show;

    public String href;

    public String force;

}
