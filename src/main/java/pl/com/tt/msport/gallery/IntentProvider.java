/*
 * Abstraction for building the Intent that opens a list item.
 */
package pl.com.tt.msport.gallery;

import android.content.Context;
import android.content.Intent;

public interface IntentProvider {
  Intent createIntent(Context context);
}
