// Stand-in for androidx.appcompat's AppCompatActivity (its AAR's resources clash with the support
// library's here): utilcode's helper activity (UtilsTransActivity, loaded by ToastUtils and
// PermissionUtils) extends this name; the support library's activity does the work.
package androidx.appcompat.app;

public class AppCompatActivity extends android.support.v7.app.AppCompatActivity {
}
