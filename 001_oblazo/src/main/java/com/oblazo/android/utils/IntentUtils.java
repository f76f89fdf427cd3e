package com.oblazo.android.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Clase con métodos  estáticos para generar intents de uso general.
 */
public class IntentUtils {

    /**
     * Método para generar el intent de la aplicación del usuario.
     *
     * @param context  {@link Context} implementado donde se inicia el envío
     * @param activity nombre de la actividad completo
     * @return Intent con la actividad definida en la notificación
     */
    public static Intent getAppIntent(Context context, String activity) {
        // A null, empty or unloadable class name gives null here, which selects the launcher
        // fallback below.
        Class targetClass = getClassByName(activity);

        Intent intent = null;
        if (targetClass != null) {
            intent = new Intent(context, targetClass);
            // CLEAR_TASK takes effect only together with NEW_TASK, and together they replace the
            // app's existing task with the target. NEW_TASK also allows starting from a context
            // that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // This fallback names no component; it only asks the system for this app's main
            // launcher activity.
            intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Método para generar el intent con la actividad que se tiene en el manifest.xml
     *
     * @param name nombre de la actividad definido en la notificación.
     * @return Clase con la actividad
     */
    private static Class getClassByName(String name) {
        if (name != null && !name.equals("")) {
            try {
                // The name must be fully qualified. Any failure, not only ClassNotFoundException,
                // is printed and swallowed, and null is returned.
                return Class.forName(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Método para general el intent de apertura de una url
     *
     * @param url url que se abrirá
     * @return Intent para abrir la url
     */
    public static Intent getOpenURLIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        return intent;
    }

    /**
     * Método para general el intent de marcado de un número de teléfono
     *
     * @param number número de teléfono
     * @return Intent que abre el marcador con el número
     */
    public static Intent getCallIntent(String number) {
        // number must not be null. Surrounding spaces are dropped, so " 600 " becomes "tel:600".
        // ACTION_DIAL only opens the dialer prefilled, so no call permission is needed.
        String telUri = "tel:" + number.trim();
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse(telUri));
        return intent;
    }

    /**
     * Método para general el intent de apertura de la tienda de aplicaciones.
     *
     * @param context {@link Context} implementado donde se inicia el envío
     * @param appId   identificador de la aplicación en la tienda
     * @return Intent para la tienda de aplicaciones.
     */
    public static Intent getMarketIntent(Context context, String appId) {
        String url;
        try {
            // The result is ignored; only the throw matters. It throws when the Play Store package
            // is absent, which switches to the web URL below.
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://details?id=" + appId;
        } catch (Exception e) {
            url = "https://play.google.com/store/apps/details?id=" + appId;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_DOCUMENT opens the store as its own entry in recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.setData(Uri.parse(url));

        return intent;
    }

    /**
     * Método que abre el intent de compartir.
     *
     * @param context {@link Context} implementado donde se inicia el envío
     * @param text    texto que se compartirá
     * @return Intent con el app pedida.
     */
    public static Intent getShareIntent(Context context, String text) {
        // No chooser and no NEW_TASK flag are added. Starting this from a context that is not an
        // activity requires the caller to add that flag.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, text);
        share.setType("text/plain");
        return share;
    }
}
