/*
 * Keeps the renderers that show a source's video in step with whatever track getVideoTrack
 * returns. Adding initialises any RtcVideoView not yet marked with the shared EGL context and
 * attaches it to the track when one exists. Removing detaches renderers and can release them,
 * clearing the mark so a later add inits them again.
 */
package com.aldelin.rtc.sdk.media;

import android.content.Context;

import com.aldelin.rtc.sdk.webrtc.EglContextHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoTrack;

public abstract class VideoMediaBase extends MediaBase implements RenderableSink {

    private final List<SurfaceViewRenderer> renderers = new ArrayList<>();

    public VideoMediaBase(Context context) {
        super(context);
    }

    public abstract VideoTrack getVideoTrack();

    /**
     * Duplicates are not filtered: adding the same renderer twice stores it twice and calls
     * addSink twice.
     */
    public void addRenderers(List<SurfaceViewRenderer> renderers){
        if(renderers==null || renderers.isEmpty()){
            return ;
        }

        this.renderers.addAll(renderers);
        for(SurfaceViewRenderer item:renderers){
            // Plain SurfaceViewRenderers are stored without any init.
            if(item!=null && item instanceof RtcVideoView){
                    RtcVideoView videoView = (RtcVideoView) item;
                    if(!videoView.initialized){
                        videoView.init(EglContextHolder.getEglBaseContext(),null);
                        videoView.initialized = true;
                    }
            }
        }
        if(getVideoTrack()!=null){
            for(SurfaceViewRenderer renderer:renderers){
                getVideoTrack().addSink(renderer);
            }
        }
    }

    public void addRenderer(SurfaceViewRenderer renderer){
        if(renderer==null){
            return;
        }
        List<SurfaceViewRenderer> renderers = new ArrayList<>();
        renderers.add(renderer);
        addRenderers(renderers);
    }

    public void removeRenderer(SurfaceViewRenderer renderer){
        removeRenderer(renderer,false);
    }
    /**
     * A renderer not in the list is left untouched, even when release is true.
     */
    public void removeRenderer(SurfaceViewRenderer renderer,boolean release){
        if(renderer==null){
            return ;
        }
        if(renderers.contains(renderer)){
            // Only the first stored copy of a renderer is removed.
            renderers.remove(renderer);
            if(getVideoTrack()!=null){
                getVideoTrack().removeSink(renderer);
            }
            if(release){
                renderer.release();
                if(renderer instanceof RtcVideoView){
                    ((RtcVideoView) renderer).initialized = false;
                }
            }
        }else{
            return;
        }
    }

    /**
     * Each entry leaves the list through the iterator before it is detached, so the list ends
     * empty.
     */
    public void removeAllRenderers(boolean release){
        Iterator<SurfaceViewRenderer> iterator = renderers.iterator();
        while (iterator.hasNext()) {
            SurfaceViewRenderer item = iterator.next();
            iterator.remove();
            if(getVideoTrack()!=null){
                getVideoTrack().removeSink(item);
            }
            if(release){
                item.release();
                if(item instanceof RtcVideoView){
                    ((RtcVideoView) item).initialized = false;
                }
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so callers see later changes.
     */
    public List<SurfaceViewRenderer> getRenderers() {
        return renderers;
    }

    /**
     * Renderers are neither detached nor released on close.
     */
    @Override
    public void close() throws IOException {
    }

}
