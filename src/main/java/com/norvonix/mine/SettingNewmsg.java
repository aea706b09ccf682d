/*
 * Declares an empty Activity with no layout or behaviour of its own.
 */
package com.norvonix.mine;

import android.app.Activity;

public class SettingNewmsg extends Activity{
}
