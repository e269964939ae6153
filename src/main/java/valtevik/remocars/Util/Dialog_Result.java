/*
 * Callback pair for a dialog's two buttons, each given type, URL and tagname.
 */
package valtevik.remocars.Util;

public interface Dialog_Result{
        public void postive(String type,String url, String tagname);
        public void negative(String type, String url, String tagname);
}
