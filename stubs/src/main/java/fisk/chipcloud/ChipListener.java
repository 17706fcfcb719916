/* Stand-in for the ChipCloud library's ChipListener (fisk.chipcloud), written for this project: told when a chip is
 * checked or unchecked, and whether a tap (userClick) or the select mode did it. */
package fisk.chipcloud;

public interface ChipListener {
    void chipCheckedChange(int index, boolean checked, boolean userClick);
}
