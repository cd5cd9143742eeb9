/*
 * Declares an activity class that inherits all its behavior from GameActivity unchanged.
 */
package net.zenravia.android.domino;

import org.velritor.lime.GameActivity;

public class MainActivity extends GameActivity {
}
