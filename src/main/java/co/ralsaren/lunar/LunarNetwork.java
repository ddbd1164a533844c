/*
 * Defines one server-to-client payload that carries the active event and its night number,
 * registered under version "lunar-1" on the mod bus. The client handler copies both values into
 * MoonState's static fields. The codec writes the enum and then the long, and decode reads them
 * back in the same order.
 */
package co.ralsaren.lunar;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "vco_hunter_patrols", bus = EventBusSubscriber.Bus.MOD)
public final class LunarNetwork {

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // enqueueWork makes the two assignments happen on the client's main thread instead of the
        // network thread.
        event.registrar("lunar-1").playToClient(State.TYPE, State.CODEC, (payload, context) -> context.enqueueWork(() -> {
            MoonState.event = payload.event();
            MoonState.night = payload.night();
        }));
    }

    public record State(LunarCycle.Event event, long night) implements CustomPacketPayload {
        public static final Type<State> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath("vco_hunter_patrols", "lunar_state"));
        public static final StreamCodec<RegistryFriendlyByteBuf, State> CODEC = new StreamCodec<>() {
            // The enum is sent by position, so client and server need the same constant order in
            // LunarCycle.Event.
            @Override public State decode(RegistryFriendlyByteBuf buffer) { return new State(buffer.readEnum(LunarCycle.Event.class), buffer.readLong()); }
            @Override public void encode(RegistryFriendlyByteBuf buffer, State value) {
                buffer.writeEnum(value.event); buffer.writeLong(value.night);
            }
        };
        @Override public Type<State> type() { return TYPE; }
    }
}
