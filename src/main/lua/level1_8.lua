-- Folder 1, level 8: 4 electron(s), a splitting one, target zone right.
level{ground = "L_Ground1.png", scale = 1.3, target = {3, 612, 217}, score = {2, 22, 44, 88, 4, 4}, clouds = 4,
	{4, 2.23, 2.01, 2.03, 0.67}, {2, 2.86, 2.79, -1.29, 2.7}, {3, 3.48, 2.01, -1.08, -0.7}, {1, 4.1, 2.79}}
