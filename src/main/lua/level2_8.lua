-- Folder 2, level 8: 4 electron(s), a splitting one, target zone right.
level{ground = "L_Ground1.png", scale = 1.3, target = {3, 612, 217}, score = {2, 30, 60, 120, 3, 3}, clouds = 4, revive = true,
	{4, 2.23, 2.01, -2.02, -1.98}, {2, 2.7, 2.79, 3.11, -2.45}, {3, 3.17, 2.01, 0.87, 1.46}, {1, 3.64, 2.79}}
