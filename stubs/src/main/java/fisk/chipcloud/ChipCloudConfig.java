/* Stand-in for the ChipCloud library's ChipCloudConfig (fisk.chipcloud), written for this project: the select mode
 * (single, the only one here) and the chip and text colours of the checked and unchecked states. */
package fisk.chipcloud;

import android.graphics.Color;

public class ChipCloudConfig {
    int checkedChipColor = Color.DKGRAY, checkedTextColor = Color.WHITE;
    int uncheckedChipColor = Color.LTGRAY, uncheckedTextColor = Color.BLACK;
    /** Wider horizontal padding inside each chip. */
    public boolean useInsetPadding;

    public ChipCloudConfig selectMode(ChipCloud.SelectMode mode) { return this; }
    public ChipCloudConfig checkedChipColor(int color) { checkedChipColor = color; return this; }
    public ChipCloudConfig checkedTextColor(int color) { checkedTextColor = color; return this; }
    public ChipCloudConfig uncheckedChipColor(int color) { uncheckedChipColor = color; return this; }
    public ChipCloudConfig uncheckedTextColor(int color) { uncheckedTextColor = color; return this; }
}
