/*
 * Stand-in for the streamer: the UPnP services of its MediaRenderer:1 device, as a control point
 * in the party (the app's media controller) uses them: RenderingControl (volume and mute of the
 * device, the same as in its tunnel settings) and AVTransport (its transport state), each with its
 * LastChange events, sent when the device's state changes.
 */
package com.dalnomex.standin.device;

import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UnsignedIntegerFourBytes;
import org.jupnp.model.types.UnsignedIntegerTwoBytes;
import org.jupnp.support.avtransport.AVTransportErrorCode;
import org.jupnp.support.avtransport.AVTransportException;
import org.jupnp.support.avtransport.AbstractAVTransportService;
import org.jupnp.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.jupnp.support.avtransport.lastchange.AVTransportVariable;
import org.jupnp.support.lastchange.LastChange;
import org.jupnp.support.lastchange.LastChangeAwareServiceManager;
import org.jupnp.support.lastchange.LastChangeDelegator;
import org.jupnp.support.lastchange.LastChangeParser;
import org.jupnp.support.model.Channel;
import org.jupnp.support.model.DeviceCapabilities;
import org.jupnp.support.model.MediaInfo;
import org.jupnp.support.model.PositionInfo;
import org.jupnp.support.model.StorageMedium;
import org.jupnp.support.model.TransportAction;
import org.jupnp.support.model.TransportInfo;
import org.jupnp.support.model.TransportSettings;
import org.jupnp.support.model.TransportState;
import org.jupnp.support.renderingcontrol.AbstractAudioRenderingControl;
import org.jupnp.support.renderingcontrol.lastchange.ChannelMute;
import org.jupnp.support.renderingcontrol.lastchange.ChannelVolume;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.jupnp.support.renderingcontrol.lastchange.RenderingControlVariable;

import java.util.function.Supplier;

final class RendererServices {
    private static final UnsignedIntegerFourBytes INSTANCE = new UnsignedIntegerFourBytes(0);

    private RendererServices() {
    }

    /** The device's RenderingControl and AVTransport; a thread sends their events while it runs. */
    static LocalService<?>[] create(Device d) {
        LastChangeAwareServiceManager<RenderingControl> rc = service(RenderingControl.class,
                new RenderingControlLastChangeParser(), () -> new RenderingControl(d));
        LastChangeAwareServiceManager<AVTransport> av = service(AVTransport.class,
                new AVTransportLastChangeParser(), () -> new AVTransport(d));
        Thread events = new Thread(() -> {
            int volume = -1, mute = -1;
            TransportState transport = null;
            while (!d.stopped()) {
                int v, m;
                TransportState t;
                synchronized (d) {
                    v = d.volume;
                    m = d.mute ? 1 : 0;
                    t = transportState(d);
                }
                if (v != volume) {
                    rc.getImplementation().getLastChange().setEventedValue(INSTANCE,
                            new RenderingControlVariable.Volume(new ChannelVolume(Channel.Master, v)));
                }
                if (m != mute) {
                    rc.getImplementation().getLastChange().setEventedValue(INSTANCE,
                            new RenderingControlVariable.Mute(new ChannelMute(Channel.Master, m != 0)));
                }
                if (t != transport) {
                    av.getImplementation().getLastChange().setEventedValue(INSTANCE,
                            new AVTransportVariable.TransportState(t));
                }
                volume = v;
                mute = m;
                transport = t;
                rc.fireLastChange();
                av.fireLastChange();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "stand-in " + d.name + " upnp events");
        events.setDaemon(true);
        events.start();
        return new LocalService<?>[] {rc.getService(), av.getService()};
    }

    @SuppressWarnings("unchecked")
    private static <T extends LastChangeDelegator> LastChangeAwareServiceManager<T> service(Class<T> cls,
            LastChangeParser parser, Supplier<T> implementation) {
        LocalService<T> service = new AnnotationLocalServiceBinder().read(cls);
        LastChangeAwareServiceManager<T> manager = new LastChangeAwareServiceManager<T>(service, parser) {
            @Override
            protected T createServiceInstance() {
                return implementation.get();
            }
        };
        service.setManager(manager);
        return manager;
    }

    static TransportState transportState(Device d) {
        return d.state == 3 || d.state == 6 ? TransportState.PLAYING : TransportState.STOPPED;
    }

    /** Volume and mute of the device's master channel, the volume kept in the device's range. */
    public static class RenderingControl extends AbstractAudioRenderingControl {
        private final Device d;

        RenderingControl(Device d) {
            super(new LastChange(new RenderingControlLastChangeParser()));
            this.d = d;
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] {INSTANCE};
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[] {Channel.Master};
        }

        @Override
        public boolean getMute(UnsignedIntegerFourBytes instanceId, String channelName) {
            synchronized (d) {
                return d.mute;
            }
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes instanceId, String channelName, boolean desiredMute) {
            synchronized (d) {
                d.mute = desiredMute;
            }
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes instanceId, String channelName) {
            synchronized (d) {
                return new UnsignedIntegerTwoBytes(d.volume);
            }
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes instanceId, String channelName,
                UnsignedIntegerTwoBytes desiredVolume) {
            synchronized (d) {
                d.volume = (int) Math.max(d.volumeMin, Math.min(d.volumeMax, desiredVolume.getValue()));
            }
        }
    }

    /** The device's transport state; it takes no URI from a control point, so no transition is offered. */
    public static class AVTransport extends AbstractAVTransportService {
        private final Device d;

        AVTransport(Device d) {
            super(new LastChange(new AVTransportLastChangeParser()));
            this.d = d;
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[] {INSTANCE};
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes instanceId) {
            synchronized (d) {
                return new TransportInfo(transportState(d));
            }
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes instanceId) {
            return new MediaInfo();
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes instanceId) {
            return new PositionInfo();
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes instanceId) {
            return new DeviceCapabilities(new StorageMedium[] {StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes instanceId) {
            return new TransportSettings();
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes instanceId) {
            return new TransportAction[0];
        }

        private static AVTransportException refused() {
            return new AVTransportException(AVTransportErrorCode.TRANSITION_NOT_AVAILABLE);
        }

        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes instanceId, String uri, String metaData)
                throws AVTransportException {
            throw refused();
        }

        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes instanceId, String uri, String metaData)
                throws AVTransportException {
            throw refused();
        }

        @Override
        public void stop(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw refused();
        }

        @Override
        public void play(UnsignedIntegerFourBytes instanceId, String speed) throws AVTransportException {
            throw refused();
        }

        @Override
        public void pause(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw refused();
        }

        @Override
        public void record(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw refused();
        }

        @Override
        public void seek(UnsignedIntegerFourBytes instanceId, String unit, String target) throws AVTransportException {
            throw refused();
        }

        @Override
        public void next(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw refused();
        }

        @Override
        public void previous(UnsignedIntegerFourBytes instanceId) throws AVTransportException {
            throw refused();
        }

        @Override
        public void setPlayMode(UnsignedIntegerFourBytes instanceId, String newPlayMode) throws AVTransportException {
            throw refused();
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes instanceId, String newRecordQualityMode)
                throws AVTransportException {
            throw refused();
        }
    }
}
