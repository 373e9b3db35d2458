-- Folder 2, level 11: 4 electron(s), a splitting one, target zone bottom.
level{ground = "L_Ground2.png", scale = 1.6, target = {4, 400, 102}, score = {2, 32, 64, 128, 3, 2}, clouds = 4, revive = true,
	{4, 3.58, 3.42, 0.31, -2.98}, {2, 4.38, 3.17, 4.09, 0.97}, {3, 3.58, 2.91, -0.64, 1.68}, {1, 4.38, 2.62}}
