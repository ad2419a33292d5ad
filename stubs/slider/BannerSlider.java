// Stand-in for the banner slider view of HomeActivity (a library whose members are obfuscated):
// shows one picture per banner it is given, loaded from its URL, and moves on to the next every
// duration ms between a() (start cycling) and b() (stop cycling).
package slider;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class BannerSlider extends ViewAnimator {
    private static final AsyncHttpClient pictures = new AsyncHttpClient();
    private int duration = 5000;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            showNext();
            postDelayed(this, duration);
        }
    };

    public BannerSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The banners' picture URLs, in order. */
    public void setBanners(List<String> imageUrls) {
        removeAllViews();
        for (final String url : imageUrls) {
            final ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            pictures.get(url, new BinaryHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    image.setImageBitmap(BitmapFactory.decodeByteArray(body, 0, body.length));
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                    // the banner stays blank
                }
            });
        }
    }

    public void a() {
        b();
        postDelayed(next, duration);
    }

    public void b() {
        removeCallbacks(next);
    }
}
