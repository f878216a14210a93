/*
 * Follows a custom skin colour from ChooseSkinActivity through PickColorActivity and back. It
 * checks the preferences each screen writes and that recolouring leaves the shared drawables
 * unchanged. A second test only checks that ColorPickView draws when it is made in code, without a
 * layout. Both read the pre_calc preferences, opened once per test instance.
 */
package com.calrivio.safepic.u;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import com.calrivio.safepic.R;
import com.calrivio.safepic.view.ColorPickView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChooseSkinActivityTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pre_calc", Context.MODE_PRIVATE);

    @Test
    public void pickedColourBecomesTheCustomSkin() {
        Activity screen = Robolectric.buildActivity(ChooseSkinActivity.class).setup().get();
        screen.findViewById(R.id.rl_skin_custom).performClick();
        // The custom row starts the picker for a result; the same intent is reused both to build
        // the picker and to hand back its result.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(PickColorActivity.class.getName(), pick.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(PickColorActivity.class, pick).setup().get();
        // Picks the third preset swatch, then confirms with the toolbar's right button.
        picker.findViewById(R.id.tv_pick_color3).performClick();
        picker.findViewById(R.id.toolbar_tv_right).performClick();
        int colour = screen.getResources().getColor(R.color.skin_pick_color3);
        // The picker saves skinCustomColor itself before returning.
        assertEquals(colour, prefs.getInt("skinCustomColor", 0));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is delivered to the first screen by hand, because the two activities
        // are built separately.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Once the result arrives, skinType reads 99 and skinSelectColor holds the picked colour.
        assertEquals(99, prefs.getInt("skinType", -1));
        assertEquals(colour, prefs.getInt("skinSelectColor", 0));
        // The swatch, here and on the next start, is recoloured alone: the shared shapes keep theirs.
        Robolectric.buildActivity(ChooseSkinActivity.class).setup();
        for (int shape : new int[] {R.drawable.btn_operation_shape1, R.drawable.btn_operation_shape3}) {
            // Each getDrawable call builds a drawable from shared constant state, so its colour
            // would equal the pick only if that shared state had been changed.
            assertNotEquals(colour, ((GradientDrawable) screen.getResources().getDrawable(shape)).getColor().getDefaultColor());
        }
    }

    @Test
    public void paletteMadeInCodeDraws() {
        // A bare Canvas has no bitmap; the test passes as long as draw throws nothing.
        new ColorPickView(RuntimeEnvironment.getApplication()).draw(new Canvas());
    }
}
