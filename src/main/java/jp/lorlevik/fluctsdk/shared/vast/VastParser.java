/*
 * Parses VAST XML, fetched from a URL or given as a string, into a VastAd and reports the result
 * to a Listener through a main-looper dispatch. parseURL and parseVast reset the wrapper counter
 * and pass a DOM Document to parseDocument. parseDocument finds the Ad element, checks the version
 * and, through parseAd, hands off to parseInLine or parseWrapper. A Wrapper yields a VASTAdTagURI,
 * which parseRecursively loads and feeds back into parseDocument along with the accumulated
 * builder, so each hop's data is merged into one VastAdBuilder. Once an InLine is reached,
 * validate merges the usable creatives and the built ad goes to the listener; each error path
 * instead posts a failure callback.
 */
package jp.lorlevik.fluctsdk.shared.vast;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import jp.lorlevik.fluctsdk.LorlevikUtils;
import jp.lorlevik.fluctsdk.internal.obfuscated.NonLinearAd;
import jp.lorlevik.fluctsdk.internal.obfuscated.DebugMode;
import jp.lorlevik.fluctsdk.internal.obfuscated.ViewableImpression;
import jp.lorlevik.fluctsdk.internal.obfuscated.VastDocumentLoader;
import jp.lorlevik.fluctsdk.internal.obfuscated.CompanionAd;
import jp.lorlevik.fluctsdk.internal.obfuscated.VastAdBuilder;
import jp.lorlevik.fluctsdk.shared.LogWriter;
import jp.lorlevik.fluctsdk.shared.LogWriterImpl;
import jp.lorlevik.fluctsdk.shared.vast.models.VastCreative;
import jp.lorlevik.fluctsdk.shared.vast.models.VastLinear;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

public class VastParser {

    private static final String TAG = "VastParser";

    /**
     * Upper bound of the accepted VAST version range in parseDocument, and the version from which
     * parseCreatives requires every Creative to carry a universalAdId.
     */
    private static final float HAS_UNIVERSAL_AD_ID_VERSION = 4;
    /**
     * Compared with wrapperCount in parseRecursively. After five wrapped documents have loaded,
     * the count is 5, so a sixth VASTAdTagURI is not fetched and the chain fails with
     * VAST_ERROR_WRAPPER_LIMIT_REACHED.
     */
    private static final int VAST_WRAPPER_LIMIT = 5;

    @NonNull
    private final LogWriter log;
    @NonNull
    private final IDependencies deps;
    /**
     * Read inside the posted runnables rather than at post time, so the listener set when the
     * runnable runs receives the result; if it is null, the result is dropped.
     */
    private Listener mListener;

    /** Internal dependencies of VastParser */
    public interface IDependencies {
        /** Execute specified runnable on main looper thread */
        void dispatchToMainLooper(@NonNull Runnable runnable);
    }

    /**
     * Reset by parseURL and parseVast and incremented once per wrapped document that loads. It
     * lives on the instance, so overlapping parses on one VastParser share the same count.
     */
    @SuppressWarnings("WeakerAccess") /* synthetic access */
    private int wrapperCount = 0;

    /**
     * Default wiring: logs through LogWriterImpl and posts each callback with a new Handler bound
     * to the main looper.
     */
    public VastParser() {
        this(new LogWriterImpl(null, null), new IDependencies() {
            @Override
            public void dispatchToMainLooper(@NonNull final Runnable runnable) {
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(runnable);
            }
        });
    }

    /**
     * Lets callers supply the logger and the dispatcher; every listener callback in this class
     * goes through deps.dispatchToMainLooper.
     */
    public VastParser(@NonNull final LogWriter log, @NonNull final IDependencies deps) {
        this.log = log;
        this.deps = deps;
    }

    /**
     * The first creative without an error becomes the base, and each later usable one is merged
     * into it, so that first object is mutated. For example, [errored, A, B] returns A with B
     * merged in. Returns null when the list is empty or every creative has an error.
     */
    @Nullable
    private VastCreative mergeCreatives(List<VastCreative> creatives) {
        VastCreative creative = null;
        for (final VastCreative eachCreative : creatives) {
            if (eachCreative.errorCode.isError) {
                continue;
            }
            if (creative == null) {
                creative = eachCreative;
            } else {
                creative.merge(eachCreative);
            }
        }
        return creative;
    }

    /**
     * Stamps the code onto the ad before posting so the listener sees it there as well. vastAd may
     * be null, as when the document could not be fetched or parsed at all.
     */
    private void notifyErrorOnMainThread(final VastAd vastAd, final ErrorContainer.Code errorCode) {
        if (vastAd != null) {
            vastAd.errorCode = errorCode;
        }
        final ErrorContainer error = new ErrorContainer(errorCode);
        deps.dispatchToMainLooper(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.vastParserFailedToParse(vastAd, error);
                }
            }
        });
    }

    /**
     * Records the Ad id, or an empty string when the attribute is missing, so every hop adds one
     * entry to adIds. It then requires exactly one of InLine or Wrapper. Errors are left on
     * intermediate.errorCode for parseDocument to act on.
     */
    private void parseAd(
        Element ad,
        VastAdBuilder intermediate
    ) {
        intermediate.adIds.add(ad.hasAttribute("id") ? ad.getAttribute("id") : "");
        Node inLine = null;
        Node wrapper = null;

        NodeList children = ad.getChildNodes();
        // If InLine or Wrapper appears more than once, the last occurrence is kept.
        for (int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            final String nodeName = child.getNodeName();
            switch (nodeName) {
                case "InLine":
                    inLine = child;
                    break;
                case "Wrapper":
                    wrapper = child;
                    break;
            }
        }

        // True when both are present or both are absent; either case is a schema error.
        if (inLine != null && wrapper != null || inLine == null && wrapper == null) {
            log.warn(TAG, "Invalid Schema: Either InLine or Wrapper is required, two are not permitted.");
            intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
            return;
        }

        if (wrapper != null) {
            log.verbose(TAG, "process Wrapper");
            parseWrapper((Element) wrapper, intermediate);
        } else {
            log.verbose(TAG, "process InLine");
            parseInLine((Element) inLine, intermediate);
        }
    }

    /**
     * Works on a fresh builder for this document and only merges it with the accumulated builder
     * from earlier wrapper hops afterwards. The outcome is either a failure callback, a further
     * wrapper load, or a success callback.
     */
    private void parseDocument(Document document, VastAdBuilder builder) {
        if (DebugMode.isEnabled()) {
            log.debug(TAG, String.valueOf(LorlevikUtils.documentToString(document)));
        }

        final VastAdBuilder intermediate = new VastAdBuilder();

        final Element vast = document.getDocumentElement();
        Node ad = null;

        // Collects VAST-level Error URLs. If several Ad elements are present, only the last one is
        // parsed.
        final NodeList vastChildren = vast.getChildNodes();
        for (int i = 0; i < vastChildren.getLength(); ++i) {
            final Node vastChild = vastChildren.item(i);
            final String nodeName = vastChild.getNodeName();
            switch (nodeName) {
                case "Ad":
                    ad = vastChild;
                    break;
                case "Error":
                    intermediate.errorUrls.add(vastChild.getTextContent());
                    break;
            }
        }

        // Without an Ad, the error code depends on depth: VAST_ERROR_NO_AD for the first document,
        // and the wrapper-specific code once at least one wrapper has been followed.
        if (ad == null) {
            log.warn(TAG, "no Ad");
            if (wrapperCount == 0) {
                intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_NO_AD;
            } else {
                intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_NO_RESPONSE_AFTER_ONE_OR_MORE_WRAPPER;
            }
            notifyErrorOnMainThread(intermediate.merge(builder).build(), intermediate.errorCode);
            return;
        }

        // Accepts versions 2 through 4 inclusive, so "3.0" passes while "4.1", "1.0" or a value
        // that yields null are rejected.
        final Float version = Utils.tryParseFloat(vast.getAttribute("version"));
        if (version == null || version < 2 || version > HAS_UNIVERSAL_AD_ID_VERSION) {
            final String message = "Unsupported VAST version: " + (version == null ? "empty" : version);
            log.warn(TAG, message);
            notifyErrorOnMainThread(intermediate.merge(builder).build(), ErrorContainer.Code.VAST_ERROR_UNSUPPORTED_VERSION);
            return;
        } else {
            // Must be set before parseAd runs, because parseCreatives reads intermediate.version
            // for the universalAdId rule.
            intermediate.version = version;
        }

        parseAd((Element) ad, intermediate);
        final VastAdBuilder merged = intermediate.merge(builder);

        if (merged.errorCode.isError) {
            notifyErrorOnMainThread(merged.build(), merged.errorCode);
        } else if (merged.vastAdTagUri != null) {
            parseRecursively(merged.vastAdTagUri, merged);
        } else {
            // An InLine chain has ended; validate can still turn the ad into an error when no
            // creative is usable.
            final VastAd vastAd = validate(merged);
            if (vastAd.errorCode.isError) {
                notifyErrorOnMainThread(vastAd, vastAd.errorCode);
            } else {
                final VastAd finalVastAd = vastAd;
                deps.dispatchToMainLooper(new Runnable() {
                    public void run() {
                        if (mListener != null) {
                            mListener.vastParserParsedSuccessfully(finalVastAd);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fills the builder from an InLine element. Any early return leaves errorCode set, and
     * parseDocument checks it after merging. Only one Creatives and one Extensions element are
     * allowed.
     */
    private void parseInLine(Element inLine, VastAdBuilder intermediate) {
        Node extensions = null;
        Node creatives = null;

        NodeList children = inLine.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            final String nodeName = child.getNodeName();
            switch (nodeName) {
                case "AdSystem":
                    intermediate.adSystems.add(child.getTextContent());
                    break;
                case "Creatives":
                    if (creatives == null) {
                        creatives = child;
                    } else {
                        log.warn(TAG, "Invalid Schema: many Creatives");
                        intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                        return;
                    }
                    break;
                case "Error":
                    intermediate.addError(child.getTextContent());
                    break;
                case "Impression":
                    intermediate.addImpression(child.getTextContent());
                    break;
                case "Extensions":
                    if (extensions == null) {
                        extensions = child;
                    } else {
                        log.warn(TAG, "Invalid Schema: many Extensions");
                        intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                        return;
                    }
                    break;
                case "ViewableImpression":
                    // A later ViewableImpression element replaces an earlier one.
                    intermediate.viewableImpression = new ViewableImpression((Element) child);
                    break;
                default:
                    // ignore
            }
        }

        if (extensions != null) {
            // getElementsByTagName returns all descendant Extension elements, not only direct
            // children.
            intermediate.extensions = ((Element) extensions).getElementsByTagName("Extension");
        }

        if (creatives == null) {
            log.warn(TAG, "Invalid Schema: no Creatives");
            intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
            return;
        }

        final NodeList creativesNodeList = ((Element) creatives).getElementsByTagName("Creative");
        // Passes false for isWrapper, so each Linear is held to the media-file checks.
        final List<VastCreative> parsedCreatives = parseCreatives(intermediate.version, creativesNodeList, false);

        // parseCreatives adds each Creative to the list before checking it, so the list is empty
        // only when Creatives holds no Creative element at all.
        if (parsedCreatives.isEmpty()) {
            log.warn(TAG, "Invalid Schema: no Creative");
            intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
            return;
        }
        intermediate.creatives.addAll(parsedCreatives);

        // A missing AdSystem is only logged and does not fail the parse.
        if (intermediate.adSystems == null || intermediate.adSystems.isEmpty()) {
            log.warn(TAG, "<AdSystem/>: not defined");
        }
    }

    /**
     * Checks the hop limit before loading. wrapperCount rises only when a document loads, so a
     * failed fetch never counts toward the limit.
     */
    private void parseRecursively(String adTagURI, final VastAdBuilder builder) {
        if (wrapperCount == VAST_WRAPPER_LIMIT) {
            log.warn(TAG, "Wrapper limit reached");
            builder.errorCode = ErrorContainer.Code.VAST_ERROR_WRAPPER_LIMIT_REACHED;
            notifyErrorOnMainThread(builder.build(), builder.errorCode);
            return;
        }

        VastDocumentLoader loader = new VastDocumentLoader();
        final VastAdBuilder intermediate = builder;
        loader.loadFromUrl(adTagURI, new VastDocumentLoader.DocumentCallback() {

            @Override
            public void parsedSuccessfully(Document document) {
                wrapperCount++;
                parseDocument(document, intermediate);
            }

            @Override
            public void failedToParse(int errorCode, Throwable cause) {
                // Starts from the general wrapper error; loader code 1 maps to the timeout code, 2
                // maps to schema validation, and any other value keeps the general code.
                intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_GENERAL_WRAPPER_ERROR;
                switch (errorCode) {
                    case 1:
                        intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_WRAPPER_TIMEOUT;
                        break;
                    case 2:
                        intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                        break;
                }

                log.warn(TAG, String.format(Locale.getDefault(), "Wrapper error: %d", errorCode), cause);
                notifyErrorOnMainThread(intermediate.build(), intermediate.errorCode);
            }

        });
    }

    /**
     * Fills the builder from a Wrapper element. VASTAdTagURI is required, while Creatives is
     * optional; creatives found here are collected and later merged with those of the final
     * InLine.
     */
    private void parseWrapper(Element wrapper, VastAdBuilder intermediate) {
        Node vastTagURI = null;
        Node extensions = null;
        Node creatives = null;

        NodeList children = wrapper.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            final Node child = children.item(i);
            final String nodeName = child.getNodeName();
            switch (nodeName) {
                case "AdSystem":
                    intermediate.adSystems.add(child.getTextContent());
                    break;
                case "VASTAdTagURI":
                    vastTagURI = child;
                    break;
                case "Creatives":
                    if (creatives == null) {
                        creatives = child;
                    } else {
                        log.warn(TAG, "Invalid Schema: many Creatives");
                        intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                        return;
                    }
                    break;
                case "Error":
                    intermediate.addError(child.getTextContent());
                    break;
                case "Impression":
                    intermediate.addImpression(child.getTextContent());
                    break;
                case "Extensions":
                    if (extensions == null) {
                        extensions = child;
                    } else {
                        log.warn(TAG, "Invalid Schema: many Extensions");
                        intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                        return;
                    }
                    break;
                case "ViewableImpression":
                    intermediate.viewableImpression = new ViewableImpression((Element) child);
                    break;
                default:
                    // ignore
            }
        }

        if (vastTagURI == null) {
            log.warn(TAG, "Invalid Schema: no VASTAdTagURI");
            intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
            return;
        }

        // Storing the URI is what makes parseDocument follow the chain instead of validating.
        intermediate.vastAdTagUri = vastTagURI.getTextContent();

        if (extensions != null) {
            intermediate.extensions = ((Element) extensions).getElementsByTagName("Extension");
        }

        if (creatives == null) {
            log.verbose(TAG, "no Creatives, but OK");
            return;
        }

        final NodeList creativesNodeList = ((Element) creatives).getElementsByTagName("Creative");
        // Passes true for isWrapper, so a wrapper's Linear is stored without media checks.
        final List<VastCreative> parsedCreatives = parseCreatives(intermediate.version, creativesNodeList, true);
        if (!parsedCreatives.isEmpty()) {
            intermediate.creatives.addAll(parsedCreatives);
        } else {
            log.warn(TAG, "Invalid Schema: no Creative");
            intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
            return;
        }

        if (intermediate.adSystems == null || intermediate.adSystems.isEmpty()) {
            log.warn(TAG, "<AdSystem/>: not defined");
        }
    }

    public Listener getListener() {
        return mListener;
    }

    // VAST構造のCreativeの部分
    @NonNull
    List<VastCreative> parseCreatives(final float version, final NodeList creatives, final boolean isWrapper) {
        final List<VastCreative> result = new ArrayList<>();

        if (creatives.getLength() == 0) {
            return result;
        }

        for (int i = 0; i < creatives.getLength(); ++i) {
            final Element creative = (Element) creatives.item(i);
            final VastCreative builder = new VastCreative(creative);
            result.add(builder);
            // From version 4, a missing universalAdId fails this creative and stops the scan.
            if (version >= HAS_UNIVERSAL_AD_ID_VERSION && builder.universalAdId == null) {
                builder.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                return result;
            }


            Node linear = null;
            Node nonLinearAds = null;
            Node companionAds = null;
            final NodeList children = creative.getChildNodes();
            // Linear, NonLinearAds and CompanionAds may each appear at most once per Creative; a
            // duplicate flags the creative.
            for (int j = 0; j < children.getLength(); j++) {
                final Node child = children.item(j);
                final String nodeName = child.getNodeName();
                switch (nodeName) {
                    case "Linear":
                        if (linear == null) {
                            linear = child;
                        } else {
                            builder.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                            return result;
                        }
                        break;
                    case "NonLinearAds":
                        if (nonLinearAds == null) {
                            nonLinearAds = child;
                        } else {
                            builder.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                            return result;
                        }
                        break;
                    case "CompanionAds":
                        if (companionAds == null) {
                            companionAds = child;
                        } else {
                            builder.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                            return result;
                        }
                        break;
                }
            }

            // Linear推奨だけど必須ではない
            if (linear != null && builder.linear == null) {
                // For a wrapper, the Linear is stored as is, and continue skips the NonLinearAds
                // and CompanionAds handling for that creative.
                VastLinear l = new VastLinear((Element) linear);
                if (isWrapper) {
                    builder.linear = l;
                    continue;
                } else {

                    // An undetermined duration is only logged, not treated as a failure.
                    if (!l.isDurationDetermined()) {
                        log.warn(TAG, "Invalid Schema: Duration is not determined");
                    }

                    if (!l.hasMediaFiles) {
                        log.warn(TAG, "Invalid Schema: no MediaFile");
                        builder.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                        return result;
                    }

                    // Media files exist, but none fall into the progressive or streaming lists, so
                    // a different code from the no-MediaFile case applies.
                    if (l.progressiveMediaFiles.isEmpty() && l.streamingMediaFiles.isEmpty()) {
                        log.warn(TAG, "Failed to find supported media file");
                        builder.errorCode = ErrorContainer.Code.VAST_ERROR_FAILED_TO_FIND_SUPPORTED_MEDIA_FILE;
                        return result;
                    }

                    builder.linear = l;
                }
            }

            // Each NonLinear descendant becomes a NonLinearAd; an empty NonLinearAds element is
            // skipped.
            if (nonLinearAds != null && nonLinearAds.hasChildNodes()) {
                final NodeList nonlinears = ((Element) nonLinearAds).getElementsByTagName("NonLinear");
                for (int j = 0; j < nonlinears.getLength(); ++j) {
                    builder.nonLinearAds.add(new NonLinearAd((Element) nonlinears.item(j)));
                }
            }

            // A CompanionAds element with no Companion descendant flags the creative as a schema
            // error.
            if (companionAds != null) {
                final NodeList companionNodes = ((Element) companionAds).getElementsByTagName("Companion");
                if (companionNodes.getLength() != 0) {
                    for (int j = 0; j < companionNodes.getLength(); ++j) {
                        builder.companionAds.add(new CompanionAd((Element) companionNodes.item(j)));
                    }
                } else {
                    log.warn(TAG, "Invalid Schema: no Companion, although CompanionAds exists");
                    builder.errorCode = ErrorContainer.Code.VAST_ERROR_SCHEMA_VALIDATION_ERROR;
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Resets the hop count, then loads asynchronously. A fetch or parse failure reports
     * VAST_ERROR_COULD_NOT_GET_VAST_FROM_AD_SERVER with a null ad.
     */
    public void parseURL(String vastURL) {
        wrapperCount = 0;
        final VastDocumentLoader loader = new VastDocumentLoader();
        loader.loadFromUrl(vastURL, new VastDocumentLoader.DocumentCallback() {
            @Override
            public void parsedSuccessfully(Document document) {
                parseDocument(document, new VastAdBuilder());
            }

            @Override
            public void failedToParse(int errorCode, Throwable cause) {
                log.warn(TAG, String.format(Locale.getDefault(), "AdServer error: %d", errorCode), cause);
                notifyErrorOnMainThread(null, ErrorContainer.Code.VAST_ERROR_COULD_NOT_GET_VAST_FROM_AD_SERVER);
            }
        });
    }

    /**
     * Parses the string on the calling thread, and parseDocument also runs there; later wrapper
     * hops load through VastDocumentLoader, and callbacks are still posted to the main looper.
     */
    public void parseVast(final String vastXml) {
        wrapperCount = 0;
        final VastDocumentLoader loader = new VastDocumentLoader();

        final Document document;
        try {
            document = loader.parseXml(vastXml);
        } catch (IOException | XmlPullParserException | ParserConfigurationException e) {
            log.warn(TAG, e);
            notifyErrorOnMainThread(null, ErrorContainer.Code.VAST_ERROR_XML_PARSING_ERROR);
            return;
        }

        parseDocument(document, new VastAdBuilder());
    }

    /**
     * Collapses the creatives into one. When none is usable, it builds the ad with
     * VAST_ERROR_NO_AD so parseDocument reports a failure.
     */
    private VastAd validate(final VastAdBuilder intermediate) {

        final VastCreative creative = mergeCreatives(intermediate.creatives);
        final VastAd vastAd;

        if (creative != null) {
            vastAd = intermediate.build(creative);
        } else {
            intermediate.errorCode = ErrorContainer.Code.VAST_ERROR_NO_AD;
            vastAd = intermediate.build();
        }

        return vastAd;
    }

    public void setListener(Listener listener) {
        this.mListener = listener;
    }

    /**
     * Both callbacks arrive through deps.dispatchToMainLooper. On failure, the ad is null only
     * when no document could be obtained.
     */
    public interface Listener {
        void vastParserParsedSuccessfully(@NonNull VastAd vastAd);

        void vastParserFailedToParse(@Nullable VastAd vastAd, @NonNull ErrorContainer errorContainer);
    }
}
