/*
 * Glide DataRewinder for Object data, with no added members.
 */
package unnamed;

import com.bumptech.glide.load.data.DataRewinder;

public interface Rewinder extends DataRewinder<Object> {
}
