package com.dc2.datacollector2.Classes;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.dc2.datacollector2.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ScreenUtils {

    /**
     * Função que testa o device usado tendo com base a sua polegada
     *
     * @param activity - Activity que invoca o método
     * @return boolean - false para tablet ou true para phone
     */
    public boolean getDeviceType(FragmentActivity activity) {
        // Returns true for a phone. The diagonal is measured in physical inches per axis:
        // 1080x2400 pixels at 400 dpi gives 2.7 by 6.0 inches, about 6.58 inches, so it counts as
        // a tablet.
        if (activity != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            float yInches = metrics.heightPixels / metrics.ydpi;
            float xInches = metrics.widthPixels / metrics.xdpi;
            double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
            return !(diagonalInches >= 6.5); // Phone se < 6.5 polegadas
        }
        return true; // Sem activity, assume phone
    }

    /**
     * Função que recebe a view atual e calcula a sua orientação
     *
     * @param view - View que está a ser apresesntada
     * @return Orientação do ecrã
     */
    public int getViewOrientation(View view) {
        return view.getResources().getConfiguration().orientation;
    }

    /**
     * Função que move o foco para a primeira EditText presente na página que ainda está vazio
     *
     * @param viewEditTexts - Lista de EditTexts existentes na página
     */
    public void focusEmptyEditText(List<EditText> viewEditTexts) {

        for (EditText editText : viewEditTexts) {
            // Disabled fields are skipped. Only the first empty, enabled field gets focus, and
            // nothing changes if none qualifies.
            if (editText.getText().toString().isEmpty() && editText.isEnabled()) {
                editText.requestFocus();
                break;
            }
        }
    }

    /**
     * The bundled logo drawable is shown both while loading and when loading fails.
     */
    public void setLogoImage(String logoUrl, ImageView logoImg) {
        // Carregar logo com PICASSO
        Picasso.get().load(logoUrl).placeholder(R.drawable.x64_logo_png).error(R.drawable.x64_logo_png).into(logoImg);
    }


}
