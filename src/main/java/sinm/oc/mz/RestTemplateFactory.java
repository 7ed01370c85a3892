/*
 * Lazily builds and caches one RestTemplate and one Jackson ObjectMapper in static fields.
 * getRestTemplate returns the cached template or calls createRestTemplate. That method sets
 * connect and read timeouts on a SimpleClientHttpsRequestFactory, installs string, form and JSON
 * message converters, and stores the result through setRestTemplate. The JSON converter reuses the
 * shared ObjectMapper from getObjectMapper and adds a date format, TimestampConvertModule and
 * non-null inclusion to it. These add to the mapper's own field visibility and unknown-property
 * settings.
 */
package sinm.oc.mz;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

import sinm.oc.mz.json.datatype.TimestampConvertModule;

/**
 * ReSTTemplateFactory.
 */
final class RestTemplateFactory {

    /**
     * 45 * 1000 = 45000 milliseconds, that is 45 seconds for each timeout.
     */
    private static final int READ_TIMEOUT = 45 * 1000;
    private static final int CONNECT_TIMEOUT = 45 * 1000;

    /** RestTemplate. */
    private static RestTemplate restTemplate;

    /** ObjectMapper. */
    private static ObjectMapper objectMapper;

    /** Default constracutor. */
    private RestTemplateFactory() {
    }

    /**
     * RestTemplateのインスタンスを作成します.
     *
     * @return RestTemplateのインスタンス
     */
    private static RestTemplate createRestTemplate() {

        final RestTemplate newTemplate = new RestTemplate();

        // The variable has Spring's SimpleClientHttpRequestFactory type, so the timeout setters
        // below apply.
        final SimpleClientHttpRequestFactory requestFactory = 
                new SimpleClientHttpsRequestFactory();
        requestFactory.setConnectTimeout(CONNECT_TIMEOUT);
        requestFactory.setReadTimeout(READ_TIMEOUT);
        newTemplate.setRequestFactory(requestFactory);

        // Converter
        newTemplate.setMessageConverters(messageConverters());

        // 設定したRestTemplateをセットして返却します.
        setRestTemplate(newTemplate);
        return newTemplate;
    }

    /**
     * ObjectMapperを返します.
     *
     * @return objectMapper
     */
    public static ObjectMapper getObjectMapper() {
        // After the first call the same instance is returned, including any settings
        // messageConverters has added to it.
        if (objectMapper != null) {
            return objectMapper;
        }
        objectMapper = new ObjectMapper();
        // Fields of any visibility, private included, are read and written directly, without
        // getters or setters.
        objectMapper.setVisibility(PropertyAccessor.FIELD,
                JsonAutoDetect.Visibility.ANY);
        // JSON properties with no matching field are ignored instead of failing deserialization.
        objectMapper.configure(
                DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return objectMapper;
    }

    /**
     * インスタンスを返します.
     *
     * @return a RestTemplate instance
     */
    public static RestTemplate getRestTemplate() {
        // A template created here or given to setRestTemplate is reused by every later call.
        if (restTemplate != null) {
            return restTemplate;
        }
        return createRestTemplate();
    }

    /**
     * {@link HttpMessageConverter}の設定をします.
     * <p>
     * 設定されたContent-Typeに応じたJacksonのMessageConverter設定を返却します.
     *
     * @return MessageConverters
     */
    private static List<HttpMessageConverter<?>> messageConverters() {

        final List<HttpMessageConverter<?>> converters = 
                new ArrayList<HttpMessageConverter<?>>();

        // Spring uses the first converter that accepts the type, so String bodies are written as
        // UTF-8 text by this converter rather than JSON-encoded by Jackson.
        converters.add(new StringHttpMessageConverter(
                Charset.forName("UTF-8")));
        converters.add(
                new FormHttpMessageConverter());

        // Use Jackson for reading and writing the JSON.
        final MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();
        // This is the shared mapper from getObjectMapper, so the settings below also reach other
        // users of it once a template has been built.
        final ObjectMapper mapper = getObjectMapper();
        // Dates use an English abbreviated month, the day, the year, and a 12-hour time with
        // seconds and an AM/PM marker.
        mapper.setDateFormat(new SimpleDateFormat(
            "MMM d, yyyy h:mm:ss a", Locale.ENGLISH));
        mapper.registerModule(new TimestampConvertModule());
        // Null-valued fields are left out when writing JSON.
        mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

        jsonConverter.setObjectMapper(mapper);
        converters.add(jsonConverter);

        return converters;
    }

    /**
     * RestTemplateのインスタンスを設定します.
     *
     * @param newTemplate a RestTemplate instance
     */
    public static void setRestTemplate(final RestTemplate newTemplate) {
        // Replaces the cached template; passing null makes the next getRestTemplate build a new
        // one.
        restTemplate = newTemplate;
    }
}
