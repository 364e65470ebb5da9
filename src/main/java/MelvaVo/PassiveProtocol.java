/*
 * A stateless ImageStateStore singleton named Passive: its getters return empty immutable
 * collections, and its setters and perform() ignore their input, so nothing is ever stored.
 */
package MelvaVo;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

public class PassiveProtocol implements ImageStateStore
{
    public static final ImageStateStore INSTANCE;
    private static final String PASSIVE_NAME = "Passive";
    
    /**
     * Private, so INSTANCE, built in the static initializer, is the only instance.
     */
    private PassiveProtocol() {
    }
    
    @Override
    public String getName() {
        return "Passive";
    }
    
    @Override
    public ImmutableList getImages() {
        return ImmutableList.of();
    }
    
    @Override
    public void setSelectedKeys(final ImmutableSet keys) {
    }
    
    @Override
    public void setImageIndex(final ImageKey imageId, final int index) {
    }
    
    @Override
    public ImmutableMap getPersistentImageIds() {
        return ImmutableMap.of();
    }
    
    @Override
    public void setPersistentImageIds(final ImmutableMap imageIds) {
    }
    
    @Override
    public void perform() {
    }
    
    static {
        INSTANCE = new PassiveProtocol();
    }
}
