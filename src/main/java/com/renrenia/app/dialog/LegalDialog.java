/*
 * Consent dialog for the user agreement and privacy policy. initView fills in fixed text and wires
 * the agree and disagree buttons to OnButtonClickListener with a true or false flag. It also turns
 * the agreement title inside the body into a blue clickable span that passes a title and URL to
 * OnLegalClickListener. The dialog is 80% of screen width, its height follows its content, and
 * touching outside does not close it.
 */
package com.renrenia.app.dialog;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrenia.app.R;
import com.renrenia.app.system.AppContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LegalDialog extends BaseDialog {
   private OnButtonClickListener onButtonClickListener;
   private OnLegalClickListener onLegalClickListener;

   public void setOnLegalClickListener(OnLegalClickListener onLegalClickListener) {
      this.onLegalClickListener = onLegalClickListener;
   }

   public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
      this.onButtonClickListener = onButtonClickListener;
   }

   public static LegalDialog newInstance() {
      return new LegalDialog();
   }

   protected void initView(View rootView) {
      TextView tvTitle = rootView.findViewById(R.id.tvTitle);
      TextView tvContent = rootView.findViewById(R.id.tvContent);
      TextView tvDisAgree = rootView.findViewById(R.id.tvDisAgree);
      TextView tvAgree = rootView.findViewById(R.id.tvAgree);
      tvTitle.setText("用户协议和隐私政策");
      // Neither button dismisses the dialog; the listener gets the dialog and the choice and
      // decides what follows, and with no listener a tap does nothing.
      tvAgree.setOnClickListener((v) -> {
         if (this.onButtonClickListener != null) {
            this.onButtonClickListener.onClick(this, true);
         }

      });
      tvDisAgree.setOnClickListener((v) -> {
         if (this.onButtonClickListener != null) {
            this.onButtonClickListener.onClick(this, false);
         }

      });
      String content = "       欢迎使用示例平台APP。我们非常重视您的个人信息和隐私保护，在您使用示例平台服务之前，请您务必审慎阅读《用户协议和隐私政策》，并充分理解协议条款内容。我们将严格按照您同意的各项条款使用您的个人信息，以便为您提供更好的服务。";
      SpannableStringBuilder keyWord = new SpannableStringBuilder(content);
      String regex = "《用户协议和隐私政策》";
      // The brackets 《 and 》 are not regex metacharacters, so the pattern matches the title
      // literally.
      Pattern p = Pattern.compile(regex);
      Matcher matcher = p.matcher(content);

      // Make every occurrence of the agreement title a colored, clickable link
      while(matcher.find()) {
         // SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge does not join the link.
         keyWord.setSpan(new ClickableSpan() {
            public void onClick(View widget) {
               if (LegalDialog.this.onLegalClickListener != null) {
                  LegalDialog.this.onLegalClickListener.onLegalClick("用户协议和隐私政策", "https://cloud.example/page/7c15ab05-2d95-4bcc-8fff-069e74247f36");
               }

            }
         }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
         // The matcher's offsets apply unchanged to keyWord because both wrap the same string.
         keyWord.setSpan(new ForegroundColorSpan(getRealColor(R.color.blue_1E88E5)), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      }

      tvContent.setText(keyWord);
      // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
      tvContent.setMovementMethod(LinkMovementMethod.getInstance());
   }

   /**
    * Resolves a color resource through the application context, so it does not need the dialog to
    * be attached.
    */
   public static int getRealColor(int color) {
      return ContextCompat.getColor(AppContext.getInstance(), color);
   }

   /**
    * 80% of screen width, e.g. 1080 px gives 864.
    */
   public int getDlgWidth() {
      return (int)(BaseDialog.getWindowWidth() * 0.8F);
   }

   public float getDimAmount() {
      return 0.3F;
   }

   public int getDlgHeight() {
      // A negative height makes BaseDialog.onStart size the window to its content.
      return -1;
   }

   public int getGravity() {
      return Gravity.CENTER;
   }

   protected int getLayoutId() {
      return R.layout.dialog_item_legal;
   }

   public boolean isCancelable() {
      return false;
   }

   /**
    * With this false, BaseDialog.onViewCreated turns off cancelling by a touch outside the dialog.
    */
   public boolean isCancelableOutside() {
      return false;
   }

   public interface OnButtonClickListener {
      void onClick(LegalDialog dialog, boolean agree);
   }

   public interface OnLegalClickListener {
      void onLegalClick(String title, String url);
   }
}
