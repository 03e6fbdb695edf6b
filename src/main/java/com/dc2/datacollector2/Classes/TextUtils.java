package com.dc2.datacollector2.Classes;

import android.content.res.Configuration;

import java.util.regex.Pattern;

public class TextUtils {

    /**
     * Maximum character counts. All are above 3, so each is a valid maxLen for ellipsize.
     */
    private final int phoneMaxDocTableNamePortrait = 20;
    private final int tabletMaxDocTableNamePortrait = 48;
    private final int phoneMaxDocTableNameLandscape = 50;
    private final int tabletMaxDocTableNameLandscape = 80;
    private final int phoneMaxFieldLabel = 11;
    private final int tabletMaxFieldLabel = 18;
    private final int phoneMaxIdentifierFieldLabel = 9;
    private final int tabletMaxIdentifierFieldLabel = 17;

    /**
     * Função que coloca reticências quando um texto é muito extenso de forma a caber no espaço previsto
     * @param text - String a aplicar
     * @param maxLen - Tamanho máximo do texto a colocar no espaço
     * @return - String formatada para o espaço
     */
    public String ellipsize(String text, int maxLen) {
        // A truncated result is exactly maxLen long: 25 characters with maxLen 20 give 17
        // characters plus "...". If text is longer and maxLen is below 3, substring throws.
        return text.length() > maxLen ? text.substring(0, maxLen - 3) + "..." : text;
    }

    /**
     * Função que verifica se o texto é um número (inteiro ou decimal, opcionalmente negativo)
     *
     * @param data - String a analizar
     * @return - Boolean
     */
    public boolean isNumeric(String data) {
        // matches() requires the whole string to fit: "-12" and "3.5" pass, while "+1", ".5", "1."
        // and "1,5" fail. Null input throws.
        Pattern p = Pattern.compile("-?\\d+(\\.\\d+)?");
        return p.matcher(data).matches();
    }

    /**
     * Função que aplica reticências nos títulos da aplicação tendo em conta o dispositivo
     *
     * @param isPhone     - Flag que indica se o dispositivo é phone
     * @param orientation - Orientação do ecrã
     * @return Tamanho que o texto tem que ter
     */
    public int configCardTitleEllipsizeByDeviceView(boolean isPhone, int orientation) {

        // Any orientation other than portrait, including undefined, gets the landscape limit.
        if (isPhone) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return phoneMaxDocTableNamePortrait;
            } else {
                return phoneMaxDocTableNameLandscape;
            }
        } else {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                return tabletMaxDocTableNamePortrait;
            } else {
                return tabletMaxDocTableNameLandscape;
            }
        }
    }

    /**
     * Função que aplica reticências nas labels dos fields tendo em conta o dispositivo
     *
     * @param isPhone - Flag que indica se o dispositivo é phone
     * @return Tamanho que a label tem que ter
     */
    public int configFieldLabelEllipsizeByDeviceView(boolean isPhone) {

        if (isPhone)
            return phoneMaxFieldLabel;
        else
            return tabletMaxFieldLabel;
    }

    /**
     * Função que aplica reticências nas labels dos identifierField tendo em conta o dispositivo
     *
     * @param isPhone - Flag que indica se o dispositivo é phone
     * @return - Tamaho que a label tem que ter
     */
    public int configListFieldLabelEllipsizeByDeviceView(boolean isPhone) {

        if (isPhone)
            return phoneMaxIdentifierFieldLabel;
        else
            return tabletMaxIdentifierFieldLabel;
    }
}
