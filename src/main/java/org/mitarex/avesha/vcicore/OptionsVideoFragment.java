/*
 * Shows a contact's local video above a list of video preferences, so the user can play, pause,
 * seek, rotate and scale it on the options screen. onCreate loads the preferences and registers a
 * Handler with the shared MessageHub. onCreateView stacks the video controls and the preference
 * list in one scroll view. onActivityCreated reads the contact and its VOptions from the hosting
 * OptionsActivity, and attaches player listeners only when the contact has a local URL. The static
 * accessors give the separately built listener classes access to this fragment's private state,
 * and rotation or scale changes go back through applyRotation and applyScale.
 */
package org.mitarex.avesha.vcicore;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.mitarex.avesha.vcicore.base.BaseOptionsFragment;
import org.mitarex.avesha.vcicore.db.VContact;
import org.mitarex.avesha.vcicore.db.VOptions;
import org.mitarex.avesha.vcicore.ui.InCallRotatedVideoView;
import org.mitarex.avesha.vcicore.ui.RotateVideo;
import org.mitarex.avesha.videocallid.R;

import unnamed.CompletionListener;
import unnamed.ErrorListener;
import unnamed.MessageHub;
import unnamed.PlayStopClickListener;
import unnamed.PreparedListener;
import unnamed.RotateClickListener;
import unnamed.ScaleClickListener;
import unnamed.SeekBarChangeListener;
import unnamed.SeekCompleteListener;
import unnamed.UrlParser;

public class OptionsVideoFragment extends BaseOptionsFragment implements Handler.Callback
{
    private static final String logTag = OptionsVideoFragment.class.getSimpleName();

    /**
     * Parsed from the contact's local URL in onActivityCreated, and set on the video view again
     * after each rotation or scale change.
     */
    private Uri videoUri;
    private VContact contact;

    /**
     * Per-contact video settings, read for volume, rotation and scale; null until
     * onActivityCreated runs.
     */
    public VOptions options;
    /**
     * Nothing in this class creates the player; it is stored only through setMediaPlayer.
     */
    public MediaPlayer mediaPlayer;

    /**
     * Receives messages sent through MessageHub. It is added to the hub's list in onCreate and
     * removed in onDestroy, both while holding the list's lock.
     */
    private Handler handler;

    private Preference rotatePreference;
    private Preference scalePreference;

    private TextView hintText;
    private View contentView;

    public InCallRotatedVideoView videoView;
    private SeekBar seekBar;
    private TextView startPosText;
    private TextView endPosText;
    public ImageView playStopButton;

    /**
     * Set true in onCreate and cleared only by resetPrepared; other classes read it through
     * getPreparedFlag.
     */
    private boolean isPrepared;
    /**
     * Counts onResume calls since onCreate: 1 after the first resume, then one more each time the
     * fragment resumes again.
     */
    private int resumeCount;
    /**
     * Built in field initializers, so these listeners hold this fragment from construction, before
     * any view exists.
     */
    private MediaPlayer.OnSeekCompleteListener seekCompleteListener = new SeekCompleteListener(this);
    private Preference.OnPreferenceClickListener rotateClickListener = new RotateClickListener(this);
    private Preference.OnPreferenceClickListener scaleClickListener = new ScaleClickListener(this);

    /**
     * Throws IllegalStateException when the host is not an OptionsActivity, including when the
     * fragment is detached, because instanceof is false for the null that getActivity then
     * returns.
     */
    public static OptionsActivity getOptionsActivity(OptionsVideoFragment fragment)
    {
        FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof OptionsActivity))
        {
            throw new IllegalStateException("This fragment can be placed only on the 'OptionsActivity'");
        }
        return (OptionsActivity) activity;
    }

    public static TextView getEndPosText(OptionsVideoFragment fragment)
    {
        return fragment.endPosText;
    }

    public static TextView getStartPosText(OptionsVideoFragment fragment)
    {
        return fragment.startPosText;
    }

    public static ImageView getPlayStopButton(OptionsVideoFragment fragment)
    {
        return fragment.playStopButton;
    }

    public static MediaPlayer getMediaPlayer(OptionsVideoFragment fragment)
    {
        return fragment.mediaPlayer;
    }

    public static VOptions getOptions(OptionsVideoFragment fragment)
    {
        return fragment.options;
    }

    public static VContact getContact(OptionsVideoFragment fragment)
    {
        return fragment.contact;
    }

    /**
     * The stored volume goes to both the left and right channels. A null player is ignored, but
     * options must already be loaded, or reading the volume throws NullPointerException.
     */
    public static void applyVideoVolume(OptionsVideoFragment fragment, MediaPlayer player)
    {
        if (player != null)
        {
            float videoSoundVolume = fragment.options.getVideoSoundVolume();
            player.setVolume(videoSoundVolume, videoSoundVolume);
        }
    }

    /**
     * Performs the same host check and cast as getOptionsActivity.
     */
    public static OptionsActivity requireOptionsActivity(OptionsVideoFragment fragment)
    {
        FragmentActivity activity = fragment.getActivity();
        if (!(activity instanceof OptionsActivity))
        {
            throw new IllegalStateException("This fragment can be placed only on the 'OptionsActivity'");
        }
        return (OptionsActivity) activity;
    }

    /**
     * Returns the vibrator field inherited from BaseOptionsFragment.
     */
    public static Vibrator getVibrator(OptionsVideoFragment fragment)
    {
        return fragment.vibrator;
    }

    public static boolean getPreparedFlag(OptionsVideoFragment fragment)
    {
        return fragment.isPrepared;
    }

    /**
     * Treats seek-bar progress as hundredths, with a floor of 0.1. Progress 5 gives 0.05, which is
     * raised to 0.1; progress 150 gives 1.5; progress 97 gives 0.97, which falls inside the snap
     * band and becomes 1.0.
     */
    public static float progressToScale(int progress)
    {
        float scale;
        if ((scale = progress / 100.0F) < 0.1F)
        {
            scale = 0.1F;
        }
        else if (scale > 0.96F && scale < 1.04F)
        {
            // snap values close to the original size to exactly 1
            scale = 1.0F;
        }
        return scale;
    }

    public static MediaPlayer.OnSeekCompleteListener getSeekCompleteListener(OptionsVideoFragment fragment)
    {
        return fragment.seekCompleteListener;
    }

    /**
     * Returns the same player so a caller can assign it and use it in one expression.
     */
    public static MediaPlayer setMediaPlayer(OptionsVideoFragment fragment, MediaPlayer player)
    {
        fragment.mediaPlayer = player;
        return player;
    }

    /**
     * Uses Float's string form, so 1.5 becomes "x 1.5" and 1.0 becomes "x 1.0".
     */
    public static CharSequence formatScale(float scale)
    {
        return String.format("x %s", String.valueOf(scale));
    }

    /**
     * Gives outside listener classes a way to call the private updateScale.
     */
    public static void applyScale(OptionsVideoFragment fragment, float scale)
    {
        fragment.updateScale(scale);
    }

    /**
     * Gives outside listener classes a way to call the private updateRotation.
     */
    public static void applyRotation(OptionsVideoFragment fragment, RotateVideo rotation)
    {
        fragment.updateRotation(rotation);
    }

    // always clears the flag, whatever value is passed
    public static boolean resetPrepared(OptionsVideoFragment fragment, boolean value)
    {
        fragment.isPrepared = false;
        return false;
    }

    public static int getResumeCount(OptionsVideoFragment fragment)
    {
        return fragment.resumeCount;
    }

    public static InCallRotatedVideoView getVideoView(OptionsVideoFragment fragment)
    {
        return fragment.videoView;
    }

    public static SeekBar getSeekBar(OptionsVideoFragment fragment)
    {
        return fragment.seekBar;
    }

    public static OptionsVideoFragment newInstance()
    {
        return new OptionsVideoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Loaded here so that findPreference in onActivityCreated can find the rotate and scale
        // keys.
        addPreferencesFromResource(R.xml.pref_options_video);

        handler = new Handler(this);
        MessageHub hub = MessageHub.getInstance();
        // Takes the same lock on the hub's list that onDestroy takes when removing the handler.
        synchronized (hub.handlers)
        {
            hub.handlers.add(handler);
        }

        isPrepared = true;
        resumeCount = 0;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        resumeCount++;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregisters the handler so the hub no longer holds or delivers to this fragment's
        // handler after destruction.
        if (handler != null)
        {
            MessageHub hub = MessageHub.getInstance();
            synchronized (hub.handlers)
            {
                hub.handlers.remove(handler);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The preference view from the base class goes below the video layout instead of being
        // returned directly.
        View prefView = super.onCreateView(inflater, container, savedInstanceState);
        View contentView = inflater.inflate(R.layout.fragment_options_video, container, false);

        // The video block and the preference list sit in one vertical LinearLayout inside a
        // ScrollView, so they scroll as a single page.
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                          ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // Wrap-content height here is later replaced by the full height computed in
        // setListViewHeightBasedOnChildren.
        prefView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                            ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.addView(contentView);
        layout.addView(prefView);

        scrollView.addView(layout);

        // The field takes only the inner content_main view, not the whole inflated layout held by
        // the local variable of the same name. onActivityCreated shows or hides that inner view.
        this.contentView = contentView.findViewById(R.id.content_main);
        videoView = (InCallRotatedVideoView) contentView.findViewById(R.id.video_view);
        startPosText = (TextView) contentView.findViewById(R.id.start_pos);
        endPosText = (TextView) contentView.findViewById(R.id.end_pos);
        seekBar = (SeekBar) contentView.findViewById(R.id.seek_bar);
        playStopButton = (ImageView) contentView.findViewById(R.id.stop_start_play);
        hintText = (TextView) contentView.findViewById(android.R.id.hint);

        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Sizes the preference list to the total height of all its rows, so every row shows inside
        // the outer ScrollView.
        setListViewHeightBasedOnChildren(getListView());

        FragmentActivity activity = getActivity();
        // Any other host throws below, so options is always set by the time rotation and scale are
        // read further down.
        if (activity instanceof OptionsActivity)
        {
            contact = ((OptionsActivity)activity).contact;
            options = contact.getOptions();

            String url = contact.getLocalUrl();
            // With no local URL, only the hint is shown and none of the player, seek or button
            // listeners are attached.
            if (TextUtils.isEmpty(url))
            {
                contentView.setVisibility(View.GONE);
                hintText.setVisibility(View.VISIBLE);
            }
            else
            {
                contentView.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);

                videoUri = UrlParser.parseLocalUrl(url);
                videoView.setVideoURI(videoUri);

                videoView.setOnPreparedListener(new PreparedListener(this));

                videoView.setOnCompletionListener(new CompletionListener(this));

                videoView.setOnErrorListener(new ErrorListener(this));

                seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));

                playStopButton.setOnClickListener(new PlayStopClickListener(this));
                playStopButton.setEnabled(false);
            }
        }
        else
        {
            throw new IllegalStateException("This fragment can be placed only on the 'OptionsActivity'");
        }

        // The rotate and scale preferences are wired whether or not a video URL exists.
        rotatePreference = findPreference("incall-rotate-video");
        rotatePreference.setOnPreferenceClickListener(rotateClickListener);
        updateRotation(options.getRotateVideo());


        scalePreference = findPreference("incall-scale-video");
        scalePreference.setOnPreferenceClickListener(scaleClickListener);
        // Applies the stored scale with the same steps as updateScale: summary, then scale, then
        // URI.
        float scaleValue = options.getScaleVideo();
        scalePreference.setSummary(formatScale(scaleValue));
        videoView.setScale(scaleValue);
        videoView.setVideoURI(videoUri);
    }

    @Override
    public final void onTabSelected(OptionsActivity.OptionTab tab)
    {
        super.onTabSelected(tab);

        // Leaving the Video tab pauses a playing video and switches the button icon back to play.
        if (tab != OptionsActivity.OptionTab.Video && videoView.isPlaying())
        {
            videoView.pause();
            playStopButton.setImageResource(R.drawable.ic_action_play_over_video_halo_dark);
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Message 8 pauses playback the same way as leaving the Video tab. Returning false for any
        // other code lets the Handler fall back to its own handleMessage.
        switch (msg.what)
        {
            case 8:
                if (videoView.isPlaying())
                {
                    videoView.pause();
                    playStopButton.setImageResource(R.drawable.ic_action_play_over_video_halo_dark);
                }
                return true;

            default:
                return false;
        }
    }

    /**
     * Updates the preference summary first, then the view's rotation, and then sets the same URI
     * on the view again, matching the order in updateScale.
     */
    private void updateRotation(RotateVideo rotation)
    {
        rotatePreference.setSummary(rotation.getDescription());
        videoView.setRotation(rotation.getRotation());
        videoView.setVideoURI(videoUri);
    }

    private void updateScale(float scale)
    {
        scalePreference.setSummary(formatScale(scale));
        videoView.setScale(scale);
        videoView.setVideoURI(videoUri);
    }

    /**
     * Sets the list's height to the sum of each row's measured height plus the dividers between
     * rows. For example, rows of 48, 48 and 60 px with a 1 px divider give 156 + 2 = 158. Without
     * an adapter the list is left unchanged.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null)
        {
            int spec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
            int height = 0;
            View view = null;

            for (int i = 0; i < listAdapter.getCount(); i++)
            {
                // One row view is reused as the convertView for every position, so only one view
                // is measured at a time.
                view = listAdapter.getView(i, view, listView);
                if (i == 0)
                {
                    // Only the first row gets layout params; later positions reuse that same view
                    // and keep them.
                    view.setLayoutParams(new ViewGroup.LayoutParams(spec, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                // An UNSPECIFIED height lets each row report its full natural height.
                view.measure(spec, View.MeasureSpec.UNSPECIFIED);
                height += view.getMeasuredHeight();
            }

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = height + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }
}
