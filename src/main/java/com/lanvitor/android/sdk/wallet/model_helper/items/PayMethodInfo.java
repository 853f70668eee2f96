/*
 * Wraps one pay method entry from PayMethodListDTO as an immutable, serializable value with
 * content-based equality. Instances can therefore be compared, or kept in hash-based collections,
 * by their six fields rather than by identity.
 */
package com.lanvitor.android.sdk.wallet.model_helper.items;

import com.lanvitor.android.sdk.wallet.helper.Preconditions;
import com.lanvitor.android.sdk.wallet.helper.StringUtils;
import com.lanvitor.android.sdk.wallet.network.response_data.PayMethodListDTO;

import java.io.Serializable;

public final class PayMethodInfo implements Serializable {
    private final long indexId;
    private final String channelName;
    private final String title;
    private final String intro;
    private final String usableLogoUrl;
    private final String disableLogoUrl;

    public PayMethodInfo(PayMethodListDTO.PayMethodDTO dto) {
        indexId = dto.indexId;
        // Only the channel name must be non-blank; title and intro are merely trimmed.
        channelName = Preconditions.requireNotBlank(dto.channelName);
        title = StringUtils.trim(dto.title);
        intro = StringUtils.trim(dto.intro);
        // A logo URL is kept only when StringUtils.isHttpUrl accepts it; anything else is stored
        // as an empty string, so the field holds either an accepted URL or nothing.
        usableLogoUrl = StringUtils.isHttpUrl(dto.usableLogoUrl) ? dto.usableLogoUrl : "";
        disableLogoUrl = StringUtils.isHttpUrl(dto.disableLogoUrl) ? dto.disableLogoUrl : "";
    }

    public long getIndexId() {
        return indexId;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getTitle() {
        return title;
    }

    public String getIntro() {
        return intro;
    }

    public String getUsableLogoUrl() {
        return usableLogoUrl;
    }

    public String getDisableLogoUrl() {
        return disableLogoUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PayMethodInfo that = (PayMethodInfo) o;

        if (indexId != that.indexId) return false;
        if (!channelName.equals(that.channelName)) return false;
        if (!title.equals(that.title)) return false;
        if (!intro.equals(that.intro)) return false;
        if (!usableLogoUrl.equals(that.usableLogoUrl)) return false;
        return disableLogoUrl.equals(that.disableLogoUrl);

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the same way Long.hashCode does; for example, indexId
        // 2^32 + 5 gives low word 5 XOR high word 1 = 4. Each string field is then mixed in with
        // the multiply-by-31 step, covering the same six fields that equals compares.
        int result = (int) (indexId ^ (indexId >>> 32));
        result = 31 * result + channelName.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + intro.hashCode();
        result = 31 * result + usableLogoUrl.hashCode();
        result = 31 * result + disableLogoUrl.hashCode();
        return result;
    }
}
