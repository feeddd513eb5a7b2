/*
 * Opens the "imc" tile's BMI calculator with the app language stored as Catalan and checks the
 * result text and the highlighted table row. On a tablet configuration it also checks the side
 * image fragment and the refusal of an empty field. The default locale is saved when the test is
 * built and restored after each test.
 */
package com.nordavex.IMC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nordavex.AppHost;
import com.nordavex.News.SplashPart;
import com.nordavex.R;
import com.nordavex.data.AppInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class IMCTest {

    Application app;
    /**
     * Captured when the test instance is built, so tearDown can restore it and a locale change
     * made during a test does not reach other tests.
     */
    Locale before = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        SplashPart.start(AppHost.sampleContent());
        app = RuntimeEnvironment.getApplication();
        // the app's language as the start stores it
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("lang", "ca").commit();
    }

    @After
    public void tearDown() {
        Locale.setDefault(before);
    }

    // The "imc" tile's intent
    private <T extends Activity> T open(Class<T> cls) {
        Intent i = new Intent(app, cls).putExtra("title", "Calculadora IMC").putExtra("module", "imc")
                .putExtra("key", "").putExtra("section", 0);
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Height goes in centimetres and weight in kilograms, then the button runs the calculation.
     */
    private static void calculate(Activity act, String cm, String kg) {
        ((EditText) act.findViewById(R.id.imc_altura_input)).setText(cm);
        ((EditText) act.findViewById(R.id.imc_peso_input)).setText(kg);
        act.findViewById(R.id.imcButton).performClick();
    }

    // 170 cm / 66 kg gives 22.84 (also in Catalan) and highlights the normal row (18.5-25)
    @Test
    public void bmiToTwoDecimalsHighlightsItsRow() {
        IMCActivity act = open(IMCActivity.class);
        // 66 / 1.70² = 66 / 2.89 ≈ 22.837, shown as 22.84 with a dot even though the language is
        // Catalan. The 120 kg case gives 120 / 2.89 ≈ 41.52.
        calculate(act, "170", "66");
        assertEquals("22.84", ((TextView) act.findViewById(R.id.imc_result_output)).getText().toString());
        ColorDrawable row = (ColorDrawable) act.findViewById(R.id.row4).getBackground();
        // Only the RGB bits are compared, because the alpha of the highlight is checked on its
        // own.
        assertEquals(AppInfo.navbar_bgcolor & 0xFFFFFF, row.getColor() & 0xFFFFFF);
        assertTrue(row.getAlpha() > 0);

        calculate(act, "170", "120");
        assertEquals("41.52", ((TextView) act.findViewById(R.id.imc_result_output)).getText().toString());
        assertTrue(((ColorDrawable) act.findViewById(R.id.row8).getBackground()).getAlpha() > 0);
        // After the second calculation row4 has zero alpha, so the earlier highlight is cleared
        // rather than piled up.
        assertEquals(0, ((ColorDrawable) act.findViewById(R.id.row4).getBackground()).getAlpha());
    }

    // Tablet: the side image beside the calculator; an empty field says imcVacio
    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletShowsSideImageAndRefusesEmptyInput() {
        IMCTabletActivity act = open(IMCTabletActivity.class);
        assertNotNull(act.getSupportFragmentManager().findFragmentByTag("imc_lateral"));
        assertNotNull(act.findViewById(R.id.lateralImage));
        // The weight is left empty, so the calculator shows imcVacio and leaves the result blank.
        calculate(act, "170", "");
        assertEquals(app.getString(R.string.imcVacio), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", ((TextView) act.findViewById(R.id.imc_result_output)).getText().toString());
    }
}
