package com.obdetro.react.init;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

/**
 * What one start of a React project asks for: the project, the module to run, how its screen
 * opens. Travels on RxBus through the start flow and in the React screen's intent.
 */
public class ReactIniter implements Serializable {

    public enum TransitionStyle {
        DEFAULT,
        FROM_TOP;

        /**
         * "fromTop", "from_top" and "FROM_TOP" all give FROM_TOP; an unknown or null style gives
         * null.
         */
        public static TransitionStyle parse(String style) {
            if (style == null) {
                return null;
            }
            String wanted = style.replace("_", "");
            for (TransitionStyle value : values()) {
                if (value.name().replace("_", "").equalsIgnoreCase(wanted)) {
                    return value;
                }
            }
            return null;
        }
    }

    /** Identifies this start; the root view built for it is kept under this key. */
    public final String uuid;
    public final String projectID;
    public final String moduleName;
    public final HashMap launchOptions;
    public final int launchImageId;
    public final boolean launchImageCustomImpl;
    public final boolean shouldInitView;
    public final boolean emptyProgressDialog;
    public final boolean transparentContainer;
    public final TransitionStyle transitionStyle;
    /** Set by the flow when the project's host finished loading. */
    public volatile boolean initSuccess;

    private ReactIniter(Builder builder) {
        uuid = UUID.randomUUID().toString();
        projectID = builder.projectID;
        moduleName = builder.moduleName;
        launchOptions = builder.launchOptions != null ? builder.launchOptions : new HashMap();
        launchImageId = builder.launchImageId;
        launchImageCustomImpl = builder.launchImageCustomImpl;
        shouldInitView = builder.shouldInitView;
        emptyProgressDialog = builder.emptyProgressDialog;
        transparentContainer = builder.transparentContainer;
        transitionStyle = builder.transitionStyle != null ? builder.transitionStyle : TransitionStyle.DEFAULT;
    }

    public static Builder getBuilder() {
        return new Builder();
    }

    @Override
    public String toString() {
        return "ReactIniter{projectID=" + projectID + ", moduleName=" + moduleName + ", uuid=" + uuid
                + ", shouldInitView=" + shouldInitView + ", initSuccess=" + initSuccess + "}";
    }

    public static class Builder {
        private String projectID;
        private String moduleName;
        private HashMap launchOptions;
        private int launchImageId = -1;
        private boolean launchImageCustomImpl;
        private boolean shouldInitView = true;
        private boolean emptyProgressDialog;
        private boolean transparentContainer;
        private TransitionStyle transitionStyle;

        public Builder setProjectID(String projectID) {
            this.projectID = projectID;
            return this;
        }

        public Builder setModuleName(String moduleName) {
            this.moduleName = moduleName;
            return this;
        }

        public Builder setLaunchOptions(HashMap launchOptions) {
            this.launchOptions = launchOptions;
            return this;
        }

        public Builder setLaunchImageId(int launchImageId) {
            this.launchImageId = launchImageId;
            return this;
        }

        public Builder setLaunchImageCustomImpl(boolean launchImageCustomImpl) {
            this.launchImageCustomImpl = launchImageCustomImpl;
            return this;
        }

        public Builder setShouldInitView(boolean shouldInitView) {
            this.shouldInitView = shouldInitView;
            return this;
        }

        public Builder setEmptyProgressDialog(boolean emptyProgressDialog) {
            this.emptyProgressDialog = emptyProgressDialog;
            return this;
        }

        public Builder setTransparentContainer(boolean transparentContainer) {
            this.transparentContainer = transparentContainer;
            return this;
        }

        public Builder setTransitionStyle(TransitionStyle transitionStyle) {
            this.transitionStyle = transitionStyle;
            return this;
        }

        public ReactIniter build() {
            if (projectID == null) {
                throw new IllegalArgumentException("projectID is required");
            }
            return new ReactIniter(this);
        }
    }
}
