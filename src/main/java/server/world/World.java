package server.world;

public class World {
}
